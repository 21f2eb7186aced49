/*
 * Renders palette-indexed, texture-mapped triangle layers and scaled sprites into an int ARGB
 * pixel buffer, then copies that buffer into an image for display. render stores per-frame state
 * and calls drawBatch. drawBatch transforms and projects every point, then passes each layer to
 * drawModel. drawModel clips triangles at the near plane, culls them and rasterizes them, then
 * scales the layer's sprites through blitSprite. flush copies the pixels into the image and paint
 * draws it, so flush must come first. The scratch vectors, points and noise table are static, so
 * every instance shares them and two renders running at once would overwrite each other's values.
 */
package common.render;

import common.TigerWoodsPGATOUR07.EASports.CourseHud;
import common.cache.IntHolder;
import common.cache.ResourceCache;
import common.cache.StringHash;
import common.javax.microedition.lcdui.Graphics;
import common.javax.microedition.lcdui.Image;

import java.util.Hashtable;

public final class SoftwareRenderer
{
	/**
	 * Refilled by each constructed renderer from TrigMath.nextRandomState. rasterizeTriangle adds
	 * entry frameCounter & 0x7F to each span's starting u as sampling jitter.
	 */
	private static final int[] noiseTable = new int[128];
	/**
	 * Holds the polygon left after near-plane clipping of one triangle, indexed by insideCount.
	 * Clipping one triangle against one plane yields at most four vertices, so only slots 0 to 3
	 * are filled.
	 */
	private static final IntPoint[] vertexScratch =
	{
		new IntPoint(), new IntPoint(), new IntPoint(), new IntPoint(), new IntPoint(), new IntPoint()
	};
	/**
	 * Texture coordinates paired slot for slot with vertexScratch.
	 */
	private static final ShortPoint[] uvScratch =
	{
		new ShortPoint(), new ShortPoint(), new ShortPoint(), new ShortPoint(), new ShortPoint(), new ShortPoint()
	};
	/**
	 * Shared temporaries reused by drawModel, drawBatch and findHit, so no objects are allocated
	 * per triangle or sprite.
	 */
	private static final Vector3i tmpVecA = new Vector3i();
	private static final Vector3i tmpVecB = new Vector3i();
	private static final Vector3i tmpVecC = new Vector3i();
	private static final IntPoint tmpPointA = new IntPoint();
	private static final IntPoint tmpPointB = new IntPoint();
	private static final short[] tmpIndicesA = new short[3];
	private static final short[] tmpIndicesB = new short[3];
    /**
     * Created on the first drawPrimitive call and reset on every call, because blitSprite moves
     * the point it is given while clipping.
     */
    IntPoint origin;
    private int[] palette;
    private byte transparentIndex;	// index of the palette color treated as transparent
    private Instance currentFrame;	// camera and scene currently being rendered
    /**
     * Number of layers queued in sortBuffer during a depth-sorted drawBatch; set back to 0 once
     * they are drawn.
     */
    private int pendingCount;
    /**
     * Layers whose depth drawBatch forces to the two extremes of the sort; they are held only
     * while render runs.
     */
    private Layer frontSprite;
    private Layer backSprite;
    private Surface currentSurface;
    /**
     * Drawing bound for both rasterizers. The fifth value passed to set, read back as flags, is
     * the pixel row stride. Right and bottom are treated as inclusive.
     */
    private final Rectangle clipRect = new Rectangle();
    private final Rectangle viewport = new Rectangle();	// width/height of pixmap
    /**
     * Seeded from the scene in render and incremented once per drawn span, so successive spans
     * walk through noiseTable.
     */
    private int frameCounter = 0;
    /**
     * Bit 1 depth-sorts layers, bit 2 replaces each layer's texture with currentSurface's, and bit
     * 4 skips sprites. All bits are cleared when render returns.
     */
    private int renderFlags = 0;
    private final Rectangle scratchRect = new Rectangle();
    public final int viewportX;
    public final int viewportY;
    /**
     * Maps an IntHolder holding StringHash.hash of a resource name to its decoded Texture. This
     * class never removes entries.
     */
    private final Hashtable textureCache;
    /**
     * Row-major ARGB frame buffer of width * height ints. Rows are clipRect.flags apart, which is
     * always set to the viewport width.
     */
    private final int[] pixels;
    /**
     * Holds one layer per slot during a sorted drawBatch. Its size must be at least the largest
     * layer count of any batch, or the queueing loop throws ArrayIndexOutOfBoundsException.
     */
    private final Depth[] sortBuffer;
    private final Image lcdImage;
    public final Graphics canvas;

    /**
     * Sets viewport and clip to the full size and allocates the pixel buffer, sort buffer and
     * image. It then loads the palette from the resource named by presetData and refills the
     * shared noise table from a new zero-valued seed.
     */
    public SoftwareRenderer(String presetData, int originX, int originY, int width, int height, int sortBufferSize, byte textureCacheSize)
    {
        viewport.set(0, 0, width, height, width);
        // Clipping starts as the whole viewport; clipToRect narrows it and resetClip restores it.
        clipRect.copyFrom(viewport);

        viewportX = originX;
        viewportY = originY;
        textureCache = new Hashtable(textureCacheSize);

        pixels = new int[width * height];
        sortBuffer = new Depth[sortBufferSize];
        lcdImage = Image.createBlank(width, height);
        canvas = lcdImage.getGraphics();

        // Both rasterizers index the palette, so it must exist before anything is drawn.
        // loadPalette throws if the resource does not describe 256 colours.
        byte[] paletteBytes = ResourceCache.loadEntry(presetData);
        loadPalette(paletteBytes);

        IntPoint seed = new IntPoint();
        for(int stepIdx = 0; stepIdx < 0x80; stepIdx++)
        {
            TrigMath.nextRandomState(seed);
            noiseTable[stepIdx] = seed.x;
        }
    }

    // Draws a layer's triangles, clipped against the near plane, followed by its sprites.
    private final void drawModel(Layer drawJob)
    {
    	// drawBatch has already transformed and projected these in place. Their z is compared with
    	// the near plane below, so project is expected to leave z as the transformed depth, as
    	// ProjectionTransform does.
    	Vector3i[] vertices = drawJob.scene.points.vectors;
        // Untransformed source points, one per entry of vertices. They are used to recompute
        // view-space x and y when an edge must be clipped.
        Vertex[] normals = drawJob.scene.points.points;
        ShortArray indices = drawJob.source;
        Surface surface = drawJob.camera;
        Texture useTex = drawJob.camera.texture;
        int vtxCount = indices.size();
        short[] vtxIndices = tmpIndicesA;
        short[] uvIndices = tmpIndicesB;

        // Bit 2 draws the layer with the texture last given to setSurface. render clears
        // currentSurface, so setSurface must be called before each render that sets this bit.
        if((renderFlags & 2) != 0)
            useTex = currentSurface.texture;

        ShortPoint[] uvs = surface.vertices.vertices;
        // Each three consecutive indices form one triangle. The index count must be a multiple of
        // 3, or the arraycopy throws on the last group.
        for(int unitStart = 0; unitStart < vtxCount; unitStart += 3)
        {
        	System.arraycopy(indices.data, unitStart, vtxIndices, 0, 3);
            System.arraycopy(surface.uvs.data, unitStart, uvIndices, 0, 3);

            int insideCount = 0; // count of verts inside clip space
            boolean clipped = false; // flags whether clipping is needed

            // Walks edges 0-1, 1-2 and 2-0 in the manner of Sutherland–Hodgman clipping. An edge
            // crossing the near plane emits its crossing point, then the edge's end vertex is
            // emitted if it is in front. One vertex behind gives four vertices, two behind gives
            // three, and three behind gives none.
            for(int offset1 = 0; offset1 < 3; offset1++)
            {
                int offset2 = offset1 + 1;
                if(offset2 >= 3) // wrap around
                    offset2 = 0;

                boolean current = vertices[vtxIndices[offset1]].z >= currentFrame.model.nearPlane;
                boolean next = vertices[vtxIndices[offset2]].z >= currentFrame.model.nearPlane;

                if(current != next) // one of the verts is inside clip space, 
                {                   // the other outside, projection necessary
                    clipped = true;
                    // deltaZ cannot be zero here, because exactly one endpoint is in front, so
                    // deltaClip / deltaZ is the fraction of the edge before the plane. For z
                    // values 5 and 25 with a near plane of 10 it is 5 / 20, a quarter of the way
                    // along.
                    int deltaZ = vertices[vtxIndices[offset2]].z - vertices[vtxIndices[offset1]].z;
                    int deltaClip = currentFrame.model.nearPlane - vertices[vtxIndices[offset1]].z;

                    // transform both vertices, interpolate the difference
                    currentFrame.model.transform(normals[vtxIndices[offset1]], vertices[vtxIndices[offset1]]);
                    currentFrame.model.transform(normals[vtxIndices[offset2]], vertices[vtxIndices[offset2]]);

                    int deltaX = TrigMath.mulDiv((vertices[vtxIndices[offset2]].x - vertices[vtxIndices[offset1]].x), deltaClip, deltaZ);
                    int deltaY = TrigMath.mulDiv((vertices[vtxIndices[offset2]].y - vertices[vtxIndices[offset1]].y), deltaClip, deltaZ);

                    Vector3i worldPos = tmpVecA;
                    worldPos.x = deltaX + vertices[vtxIndices[offset1]].x;
                    worldPos.y = deltaY + vertices[vtxIndices[offset1]].y;
                    worldPos.z = currentFrame.model.nearPlane;

                    // project the point to use as transient startpoint
                    currentFrame.model.project(worldPos, vertexScratch[insideCount]);
                    currentFrame.model.project(vertices[vtxIndices[offset1]], vertices[vtxIndices[offset1]]);
                    currentFrame.model.project(vertices[vtxIndices[offset2]], vertices[vtxIndices[offset2]]);

                    // interpolate the v coordinate at the clip point
                    uvScratch[insideCount].y = (short)(
                        TrigMath.mulDiv(
                            (uvs[uvIndices[offset2]].y - uvs[uvIndices[offset1]].y),
                            (deltaClip),
                            (deltaZ)
                        ) + (uvs[uvIndices[offset1]].y));
                    insideCount += 1;
                }

                // The end vertex's projected position and its texture coordinate are copied
                // unchanged.
                if(next) // the next vertex is inside clip space, keep it
                {
                    vertexScratch[insideCount].x = vertices[vtxIndices[offset2]].x;
                    vertexScratch[insideCount].y = vertices[vtxIndices[offset2]].y;
                    uvScratch[insideCount].copyFrom(uvs[uvIndices[offset2]]);
                    insideCount += 1;
                }
            }

            // culling
            if(insideCount >= 3)
            {
                // draw the first triangle if it is visible
                if(
                    (vertexScratch[0].x >= clipRect.left ||
                     vertexScratch[1].x >= clipRect.left ||
                     vertexScratch[2].x >= clipRect.left) &&

                    (vertexScratch[0].x <= clipRect.right ||
                     vertexScratch[1].x <= clipRect.right ||
                     vertexScratch[2].x <= clipRect.right) &&

                    (vertexScratch[0].y >= clipRect.top ||
                     vertexScratch[1].y >= clipRect.top ||
                     vertexScratch[2].y >= clipRect.top) &&

                    (vertexScratch[0].y <= clipRect.bottom ||
                     vertexScratch[1].y <= clipRect.bottom ||
                     vertexScratch[2].y <= clipRect.bottom))
                {
                    // Back-face test. The sign of the cross product of edges 1→0 and 1→2 selects
                    // one screen winding, and triangles wound the other way are not drawn.
                    if(
                        (
                         (vertexScratch[0].x - vertexScratch[1].x)
                        * (vertexScratch[2].y - vertexScratch[1].y)
                        )
                        <
                        (
                         (vertexScratch[0].y - vertexScratch[1].y)
                        * (vertexScratch[2].x - vertexScratch[1].x)
                        )
                    )
                    {
                        // Passing 1 for clipped widens each span of a triangle that was cut by the
                        // near plane.
                        rasterizeTriangle(vertexScratch, uvScratch, useTex, 0, clipped ? 1 : 0);
                    }
                }

                // draw the second triangle if it exists and is visible
                if(insideCount > 3)
                {
                    // The second triangle is the fan (0, 2, 3). Copying slot 0 over slot 1 lets
                    // rasterizeTriangle read slots 1 to 3 from offset 1, so this must happen after
                    // the first triangle is drawn.
                    vertexScratch[1].copyFrom(vertexScratch[0]);

                    if(
                        (vertexScratch[1].x >= clipRect.left ||
                        vertexScratch[2].x >= clipRect.left ||
                        vertexScratch[3].x >= clipRect.left) &&

                        (vertexScratch[1].x <= clipRect.right ||
                        vertexScratch[2].x <= clipRect.right ||
                        vertexScratch[3].x <= clipRect.right) &&

                        (vertexScratch[1].y >= clipRect.top ||
                        vertexScratch[2].y >= clipRect.top ||
                        vertexScratch[3].y >= clipRect.top) &&

                        (vertexScratch[1].y <= clipRect.bottom ||
                        vertexScratch[2].y <= clipRect.bottom ||
                        vertexScratch[3].y <= clipRect.bottom))
                    {
                        if(
                            (vertexScratch[1].x - vertexScratch[2].x) * (vertexScratch[3].y - vertexScratch[2].y)
                            < (vertexScratch[1].y - vertexScratch[2].y) * (vertexScratch[3].x - vertexScratch[2].x)
                        )
                        {
                            // Texture coordinates get the same shift so they stay paired with the
                            // vertices.
                            uvScratch[1].copyFrom(uvScratch[0]);
                            rasterizeTriangle(vertexScratch, uvScratch, useTex, 1, clipped ? 1 : 0);
                        }
                    }
                }
            }
        }

        // Sprites are skipped when the layer has none or render flag 4 is set.
        if(drawJob.items == null
            || (this.renderFlags & 4) != 0)
            return;
            
        IntPoint progress = tmpPointA;
        IntPoint sprPos = tmpPointB;
        int spriteCount = drawJob.count;

        Camera camera = currentFrame.model;
        // While sprites are handled, the near plane is raised to the focal length, so sprites
        // nearer than that fail projection. Both paths restore it afterwards.
        int savedDepth = camera.nearPlane;
        camera.nearPlane = camera.focalLength;

        for(int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++)
        {
            TexturedPrimitive spr = drawJob.items[spriteIdx];
            // Stores each sprite's view-space position in extent and uses its negated z as the
            // sort key, the same way drawBatch keys layers.
            camera.transform(spr.position, spr.extent); // transform to view space for sorting
            spr.depth = -spr.extent.z;
        }

        // Camera kinds other than 0, such as ProjectionTransform, take the centred sprite path
        // below.
        if(camera.kind() == 0)
        {
            // A true visible flag on the layer requests sorting its sprites by depth before
            // drawing.
            if(drawJob.visible == true)
                TrigMath.quickSort(0, spriteCount - 1, drawJob.items);

            for(int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++)
            {
                TexturedPrimitive spr = drawJob.items[spriteIdx];
                // Sprites marked visible are not scaled from the world here. They are drawn
                // through drawPrimitive only while CourseHud reports both aimLocked and isPaused,
                // and are skipped otherwise.
                if(spr.visible == true)
                {
                    if(CourseHud.aimLocked == true
                     && CourseHud.isPaused == true)
                        drawPrimitive(spr);
                    continue;
                }

                if(camera.project(spr.extent, progress) == false)
                    continue;

                short spriteW;
                short spriteH;

                // When flipped is set, the screen height comes from projecting a point offset by
                // height along y, and the width follows from the aspect ratio. For width 256,
                // height 128 and a projected height of 20, the width is 40.
                if(spr.flipped) // size follows the sprite's height
                {
                    tmpVecA.copyFrom(spr.position);
                    tmpVecA.y += spr.height;
                    camera.transform(tmpVecA, tmpVecA);

                        if(camera.project(tmpVecA, sprPos) == false) // project the vertical target position
                            continue;
                    // Adding 1 counts both end rows. A result of zero or less skips the sprite.
                    spriteH = (short)((progress.y - sprPos.y) + 1);

                    if(spriteH <= 0) continue;
                    // spr.height must be nonzero here, or the integer division throws
                    // ArithmeticException.
                    spriteW = (short)((spr.width * spriteH) / spr.height);
                    if(spriteW <= 0) continue;

                }
                else
                {
                    // Without flipped, the offset uses width and the height is derived from the
                    // aspect ratio.
                    tmpVecA.copyFrom(spr.position);
                    tmpVecA.y += spr.width;
                    camera.transform(tmpVecA, tmpVecA);

                        if(camera.project(tmpVecA, sprPos) == false) // project the horizontal target position
                            continue;
                    spriteW = (short)((progress.y - sprPos.y) + 1);

                    if(spriteW <= 0) continue;
                    // spr.width must be nonzero here, or the division throws.
                    spriteH = (short)((spr.height * spriteW) / spr.width);
                    if(spriteH <= 0) continue;
                }

                // origin gives the anchor as a percentage of the on-screen size. The default of
                // 50, 50 centres the sprite, so a 40-pixel-wide sprite moves 20 pixels left.
                progress.x -= ((spr.origin.x * spriteW) / 100);
                progress.y -= ((spr.origin.y * spriteH) / 100);

                // draw only if the sprite may overlap the screen horizontally
                if(
                    (progress.x >= camera.screen.left ||
                     progress.x
                    + spriteW >= camera.screen.left) &&

                    
                    (progress.x <= camera.screen.right ||
                     progress.x
                    - spriteW <= camera.screen.right))
                {
                    // blitSprite may move progress while clipping; the next sprite's projection
                    // overwrites it.
                    blitSprite(spr, progress, spriteW, spriteH);
                }
            }
            camera.nearPlane = savedDepth;
        }
        else
            for(int spriteIdx = 0; spriteIdx < spriteCount; spriteIdx++)
            {
                TexturedPrimitive spr = drawJob.items[spriteIdx];
                // On this path, sprites marked visible are skipped entirely.
                if(spr.visible == true)
                    continue;

                if(camera.project(spr.extent, progress) == false)
                    continue;

                tmpVecA.copyFrom(spr.position);
                // The offset is applied along x. The projected y difference against this point
                // gives the height, and the width follows from the aspect ratio.
                tmpVecA.x += spr.width;
                camera.transform(tmpVecA, tmpVecA);

                if(camera.project(tmpVecA, sprPos) == false)
                    continue;

                short spriteH = (short)((progress.y - sprPos.y) + 1);
                short spriteW = (short)((spr.width * spriteH) / spr.height);

                if(spriteW <= 0 || spriteH <= 0) continue;

                // The sprite is centred on its projected position by half its size; origin is not
                // used on this path.
                progress.x -= spriteW >> 1;
                progress.y -= spriteH >> 1;

                blitSprite(spr, progress, spriteW, spriteH);
            }
        // Restores the near plane for the triangles of later layers.
        camera.nearPlane = savedDepth;
    }

    /**
     * Transforms and projects the scene's points, then draws its layers,
     * depth-sorted with the painter's algorithm when render flag 1 is set.
     *
     * @param batch	scene model to draw
     */
    private final void drawBatch(SceneModel batch)
    {
        PointBuffer vertexBuffer = batch.points;
        Vertex[] normals = vertexBuffer.points;
        Vector3i[] points = vertexBuffer.vectors;
        Camera camera = currentFrame.model;

        // Every point is recomputed from its source vertex on each call, so transforms from
        // earlier frames never accumulate.
        for(int vtxIdx = 0; vtxIdx < vertexBuffer.points.length; vtxIdx++)
        {
            camera.transform(normals[vtxIdx], points[vtxIdx]);
            camera.project(points[vtxIdx], points[vtxIdx]);
        }

        int layerCount = batch.layers.length;

        if((this.renderFlags & 1) != 0)
        {
            // painter's algorithm sort: compute each layer's depth without drawing
            for(int jobIdx = 0; jobIdx < layerCount; jobIdx++)
            {
                Layer drawJob = (batch.layers[jobIdx]);
                // A layer's depth comes only from its centre point, so layers are ordered as whole
                // units, not per triangle.
                camera.transform(drawJob.center, tmpVecA);
                drawJob.depth = -tmpVecA.z;
                // pendingCount is 0 at the start of each batch because it is reset after drawing.
                sortBuffer[pendingCount] = drawJob;
                this.pendingCount += 1;
            }

            // These forced depths affect the order only when the given layers are among this
            // batch's layers; otherwise sortBuffer never holds them.
            if(frontSprite != null)
                frontSprite.depth = 2147483647; // forced to one end of the depth sort
            if(backSprite != null)
                backSprite.depth = -2147483648; // forced to the other end of the depth sort
            TrigMath.quickSort(0, pendingCount - 1, sortBuffer); // sort list by depth

            for(int sortIdx = 0; sortIdx < pendingCount; sortIdx++) // walk sorted list, draw
            {
                this.drawModel( (Layer)(sortBuffer[sortIdx]));
                // Clearing each slot keeps the buffer from holding layers between frames.
                sortBuffer[sortIdx] = null;
            }
            pendingCount = 0;
        }
        else
        {
            for(int jobIdx = 0; jobIdx < layerCount; jobIdx++) // no painter's algorithm sort: draw layers in order of definition
            {
                this.drawModel(batch.layers[jobIdx]);
            }
        }
    }

	/**
	 * Fills a texture-mapped triangle one scanline at a time.
	 *
	 * @param coords screen coordinates of the vertices.
	 * @param uvs texture coordinates of the vertices; v is interpolated down the edges, u runs along each scanline.
	 * @param texture texture sampled into the pixel buffer through the palette.
	 * @param offset index of the triangle's first vertex in coords and uvs.
	 * @param clipped 1 if the original triangle was clipped, which widens each span by a pixel to the left, else 0.
	 */
	private final void rasterizeTriangle(IntPoint[] coords, ShortPoint[] uvs, Texture texture, int offset, int clipped)
	{
		int x0 = coords[offset].x;
		int y0 = coords[offset].y;
		int x1 = coords[offset + 1].x;
		int y1 = coords[offset + 1].y;
		int x2 = coords[offset + 2].x;
		int y2 = coords[offset + 2].y;
		// Texels are palette indices, width * height bytes in row order.
		byte[] texels = texture.pixels;
		short texWidth = texture.width;
		short texHeight = texture.height;
		
		// v is kept scaled by minus the texel count, and u starts at 0 and advances one texel per
		// pixel in 8.8 fixed point. With power-of-two sizes, wMask and hMask wrap both coordinates
		// into the texture. For a 64-wide texture, wMask is 63 << 8, so u = 5 * 256 + 100 reads
		// column 5.
		int negSize = -texWidth * texHeight;
		int v0 = negSize * uvs[offset].y;
		int v1 = negSize * uvs[offset + 1].y;
		int v2 = negSize * uvs[offset + 2].y;
		int wMask = ((texWidth - 1) << 8);
		int hMask = ((texWidth * (texHeight - 1)) << 8);
		
		int xTop, yTop, vTop; // topmost vertex
		int xB, yB, vB; // vertex before it in winding order
		int xC, yC, vC; // vertex after it in winding order
		
		// order the vertices so that the topmost one comes first
		if( (y1 < y0) && (y1 <= y2) )
		{
			xTop = x1;
			yTop = y1;
			vTop = v1;

			xB = x0;
			yB = y0;
			vB = v0;

			xC = x2;
			yC = y2;
			vC = v2;
		}
		else if( (y2 < y0) && (y2 <= y1) )
		{
			xTop = x2;
			yTop = y2;
			vTop = v2;

			xB = x1;
			yB = y1;
			vB = v1;

			xC = x0;
			yC = y0;
			vC = v0;
		}
		else
		{
			xTop = x0;
			yTop = y0;
			vTop = v0;

			xB = x2;
			yB = y2;
			vB = v2;

			xC = x1;
			yC = y1;
			vC = v1;
		}

		int xLeft;	// left x screen coord
		int xRight;	// right x screen coord
		int vL;
		int vR;

		// Scanlines run from the top vertex down to the lower of B and C, with both limits clamped
		// to clipRect.
		int yEnd = yC > yB ? yC : yB; // yEnd used as bound for y loop
		int yStart = yTop < clipRect.top ? clipRect.top : yTop; // yStart used as y axis loop index

		if(yEnd > clipRect.bottom)
			yEnd = clipRect.bottom;
		
		for(int scanline = yStart; scanline <= yEnd; scanline++)
		{
			// When C's y is smaller than B's, edge top–B spans the full height and the other side
			// bends at C. Otherwise edge top–C spans the full height and the other side bends at
			// B.
			if(yC < yB)
			{
				// left edge runs from the top vertex to B
				if(yB != yTop)
				{
					// Edge x and v are recomputed from the endpoints on each scanline, so no
					// rounding error builds up. The inequality guards avoid dividing by zero on
					// horizontal edges.
					xLeft = (((xB - xTop) * (scanline - yTop)) / (yB - yTop)) + xTop;
					vL = (((vB - vTop) * (scanline - yTop)) / (yB - yTop)) + vTop;
				}
				else
				{
					vL = vTop;
					xLeft = xTop;
				}
				// right edge runs from the top vertex to C, then from C to B
				if(scanline < yC)
				{
					if(yC != yTop)
					{
						xRight = (((xC - xTop) * (scanline - yTop)) / (yC - yTop)) + xTop;
						vR = (((vC - vTop) * (scanline - yTop)) / (yC - yTop)) + vTop;
					}
					else
					{
						vR = vTop;
						xRight = xTop;
					}
				}
				else if(yB != yC)
				{
					xRight = (((xB - xC) * (scanline - yC)) / (yB - yC)) + xC;
					vR = (((vB - vC) * (scanline - yC)) / (yB - yC)) + vC;
				}
				else
				{
					vR = vC;
					xRight = xC;
				}
			}
			else
			{
				// left edge runs from the top vertex to B, then from B to C
				if(scanline < yB)
				{
					if(yB != yTop)
					{
						xLeft = (((xB - xTop) * (scanline - yTop)) / (yB - yTop)) + xTop;
						vL = (((vB - vTop) * (scanline - yTop)) / (yB - yTop)) + vTop;
					}
					else
					{
						vL = vTop;
						xLeft = xTop;
					}
				}
				else if(yC != yB)
				{
					xLeft = (((xC - xB) * (scanline - yB)) / (yC - yB)) + xB;
					vL = (((vC - vB) * (scanline - yB)) / (yC - yB)) + vB;
				}
				else
				{
					vL = vB;
					xLeft = xB;
				}
				// right edge runs from the top vertex to C
				if(yC != yTop)
				{
					xRight = (((xC - xTop) * (scanline - yTop)) / (yC - yTop)) + xTop;
					vR = (((vC - vTop) * (scanline - yTop)) / (yC - yTop)) + vTop;
				}
				else
				{
					vR = vTop;
					xRight = xTop;
				}
			}
			
			// A clipped triangle's spans start one pixel further left.
			xLeft -= clipped;
		
			// Spans wholly outside clipRect, or empty, are skipped. The xLeft >= xRight case also
			// keeps the vStep division from dividing by zero.
			if( (xRight <= clipRect.left)
				|| (xLeft > clipRect.right)
				|| (xLeft >= xRight)
			)
			{
				continue;
			}
			
			int vStep = (vR - vL) / (xRight - xLeft); // v change per pixel
			int u = 0; // u-interpolant along the span
			
			// perform x-clipping where necessary
			if(xLeft < clipRect.left)
			{
				// Skipped pixels still advance u by one texel each and v by vStep. For xLeft = -3
				// and a left edge of 0, u gains 768 and v gains 3 * vStep.
				u += (clipRect.left - xLeft) * 256;
				vL += (clipRect.left - xLeft) * vStep;
				xLeft = clipRect.left;
			}

			// xRight is exclusive, so clamping it to right + 1 keeps the right column drawn.
			if(xRight > clipRect.right)
				xRight = clipRect.right + 1;
				
			// jitter sampling position
			u += noiseTable[this.frameCounter & 0x7F];
			this.frameCounter++;
			
			if(xLeft >= xRight)
				continue;
			
			// initialize loop variables
			int rowStart = clipRect.flags * scanline;
			int pixEnd = xRight + rowStart;
			int pixIndex = xLeft + rowStart;
			
			// The loop stops at exactly pixEnd, which it reaches because xLeft < xRight here.
			while(pixIndex != pixEnd)
			{
				// There is no transparency test here. The transparent palette entry is 0, so that
				// colour writes a fully transparent pixel.
				pixels[pixIndex] = palette[(texels[(u & wMask | vL & hMask) >> 8]) & 255]; // index into texture with interpolated u/v
				pixIndex++;
				u += 256;
				vL += vStep;
			} 
		}
	}
	
	/**
	 * Finds the first layer triangle under the probe's x and z and writes the height of that
	 * triangle's plane into probe.point.y. Layers outside their min/max x and z bounds are
	 * skipped. Within a layer, each triangle is rejected when the point lies strictly outside any
	 * of its three edges, so points on an edge count as inside. On a hit, probe.vertex gets the
	 * triangle's normal, probe.flag gets the layer surface's alpha, and the layer is returned.
	 * With no hit it returns null, with flag 0 and the point unchanged.
	 */
	public final Layer findHit(Instance frame, Probe probe)
	{
		probe.flag = 0;
		Vertex[] verts = frame.layer.points.points;
		SceneModel segment = frame.layer;
		int layerCount = segment.layers.length;

		for(int layerIdx = 0; layerIdx < layerCount; layerIdx++)
		{
			Layer drawJob = segment.layers[layerIdx];
			if(probe.point.x > drawJob.max.x
			|| probe.point.x < drawJob.min.x
			|| probe.point.z > drawJob.max.z
			|| probe.point.z < drawJob.min.z)
				continue;

			int vtxCount = drawJob.source.data.length;
			short[] indices = drawJob.source.data;
			for(int vtxIdx = 0; vtxIdx < vtxCount; vtxIdx += 3)
			{
				// Uses untransformed source points, so the test does not depend on the camera.
				tmpVecA.loadFrom(verts[indices[vtxIdx]]);
				tmpVecB.loadFrom(verts[indices[vtxIdx + 1]]);
				tmpVecC.loadFrom(verts[indices[vtxIdx + 2]]);

				if( ( (tmpVecA.x - tmpVecC.x) * (probe.point.z - tmpVecC.z)
						> (tmpVecA.z - tmpVecC.z) * (probe.point.x - tmpVecC.x) )
					|| ( (tmpVecB.x - tmpVecA.x) * (probe.point.z - tmpVecA.z)
						> (tmpVecB.z - tmpVecA.z) * (probe.point.x - tmpVecA.x) )
					|| ( (tmpVecC.x - tmpVecB.x) * (probe.point.z - tmpVecB.z)
						> (tmpVecC.z - tmpVecB.z) * (probe.point.x - tmpVecB.x) ))
				{
						continue;
				}

				// parent holds one normal index per triangle, hence vtxIdx / 3.
				short normalAt = (drawJob.parent.data[(vtxIdx / 3)]);
				Vertex normal = (segment.root.vertices[normalAt]);

				// Solves normal · (P − A) = 0 for P.y, giving A.y + (n.x(A.x − P.x) + n.z(A.z −
				// P.z)) / n.y. The shifts by 4 keep four extra bits through the integer division.
				// A normal with y equal to 0 makes the division throw ArithmeticException.
				tmpVecA.x -= probe.point.x;
				tmpVecA.z -= probe.point.z;

				// height of the triangle's plane at the probe point
				probe.point.y
					= (normal.x * (tmpVecA.x<<4))
					+ (normal.y * (tmpVecA.y<<4))
					+ (normal.z * (tmpVecA.z<<4));

				probe.point.y /= (normal.y);
				probe.point.y >>= 4;
				probe.vertex.copyFrom(normal);

				probe.flag = drawJob.camera.alpha;

				// report the layer that was hit
				return drawJob;
			}
		}
		return null;
	}

    public final Rectangle getClipRect()
    {
        return clipRect;
    }

    /**
     * Reads width from bytes 5–6 and height from bytes 7–8, both big-endian, and texels from byte
     * 9. The decoded texture is cached, so later calls with the same name return the same object.
     */
    public final Texture loadTexture(String tim)
    {
    	// A new key is built for every lookup and becomes the stored key on a miss.
    	IntHolder imho = new IntHolder();
        imho.setValue(StringHash.hash(tim));
        Texture cached = (Texture)textureCache.get(imho);
        if(cached == null)
        {
            byte[] timbytes = ResourceCache.loadEntry(tim);

            short width = (short)(((timbytes[5] << 8) & 0xFF00) | (timbytes[6] & 0x00FF));
            short height = (short)(((timbytes[7] << 8) & 0xFF00) | (timbytes[8] & 0x00FF));

            cached = new Texture(width, height, timbytes, 9);
            textureCache.put(imho, cached);
        }
        return cached;
    }

    /**
     * Fills the buffer by doubling: each pass copies the filled prefix after itself, then one last
     * copy covers the remainder. For 10 pixels the passes leave 2, 4 and 8 filled, and the final
     * copy adds 2. A one-pixel buffer makes the first copy run past the end.
     */
    public final void fillPixels(int rgb)
    {
        int filledPixels = 1;
        int maxPixels = pixels.length;
        pixels[0] = rgb;
        do
        {
            System.arraycopy(pixels, 0, pixels, filledPixels, filledPixels);
            filledPixels <<= 1;
        }
        while(maxPixels > (filledPixels << 1));
        System.arraycopy(pixels, 0, pixels, filledPixels, maxPixels - filledPixels);
    }

    /**
     * Per-frame state lasts only for this call. Everything is cleared afterwards, including
     * currentSurface.
     */
    public final void render(Instance instance, Layer frontSprite, Layer backSprite, int renderFlags)
    {
        // Seeds the span jitter from the scene, so a given root value always starts at the same
        // noiseTable entry.
        this.frameCounter = instance.model.root.value; // frame counter seed
        this.frontSprite = frontSprite;
        this.backSprite = backSprite;
        this.renderFlags = renderFlags;
        this.currentFrame = instance;

        drawBatch(instance.layer);
        
        this.frontSprite = null;
        this.backSprite = null;
        this.renderFlags = 0;
        this.currentFrame = null;
        this.currentSurface = null;
    }

	/**
	 * Draws the primitive as a fixed 52 by 12 sprite at CourseHud's ball screen position.
	 */
	public void drawPrimitive(TexturedPrimitive prim)
	{
		if(origin == null)
			origin = new IntPoint(CourseHud.ballScreenX, CourseHud.ballScreenY);
		else
		{
			origin.x = CourseHud.ballScreenX;
			origin.y = CourseHud.ballScreenY;
		}
		this.blitSprite(prim, origin, (short)52, (short)12);
	}

    /**
     * Scales the sprite's texture into the given screen rectangle,
     * clipped to the clip rectangle, skipping transparent texels.
     */
    public final void blitSprite(TexturedPrimitive sprite, IntPoint pos, short width, short height)
    {
        int dstPixelIndex;
        byte transPix = transparentIndex;
        // Steps are 16.16 fixed-point texels per screen pixel. A 64-texel-wide texture drawn 32
        // wide steps 2 << 16, taking every other texel. width and height must be nonzero;
        // drawModel only passes positive sizes.
        int srcStepx = (sprite.texture.width << 16) / width;
        int srcStepy = (sprite.texture.height << 16) / height;
        int srcX = 0;
        int srcY = 0;
        int drawW = width;
        int drawH = height;
        
        /* x-axis clipping */
        if(pos.x < clipRect.left)
        {
            // A sprite lying wholly left of the clip returns at once. Otherwise the hidden columns
            // advance srcX and shrink the drawn width.
            if(((pos.x + width) < clipRect.left))
                return;

            srcX += (clipRect.left - pos.x) * srcStepx;
            drawW -= (clipRect.left - pos.x);
            pos.x = clipRect.left;
        }
        /* y-axis clipping */
        if(pos.y < clipRect.top)
        {
            if( (pos.y + height) < clipRect.top)
                return;

            srcY += (clipRect.top - pos.y) * srcStepy;
            drawH -= (clipRect.top - pos.y);
            pos.y = clipRect.top;
        }
        /* check to see if rect is partially outside of clip region */
        if( (pos.x + drawW) - 1
                > clipRect.right)
        {
            drawW = (clipRect.right - pos.x) + 1;
        }
            if( (pos.y + drawH) - 1
                    > clipRect.bottom )
            {
                drawH = (clipRect.bottom - pos.y) + 1;
            }

        // After a row of drawW pixels, this delta moves to the same column on the next row.
        int dstLineDelta = clipRect.flags - drawW;
        dstPixelIndex = pos.y * clipRect.flags + pos.x;

        int srcPixelIndex;
        int srcLinePixels;
        int yCount = drawH;
        int xCount = drawW;
        byte[] texPixels = sprite.texture.pixels;

        while(yCount > 0)
        {
            // setup y-loop parameters
            srcLinePixels = (sprite.texture.width * (srcY >> 16));
            srcPixelIndex = srcX;
            xCount = drawW - 1;
            while(xCount >= 0)
            {
                byte pixit = texPixels[ (srcPixelIndex >> 16) + srcLinePixels];
                // Texels equal to the transparent palette index leave the destination pixel
                // untouched.
                if(pixit != transPix)
                    pixels[dstPixelIndex] = palette[pixit & 0xFF];

                // update x-loop variables
                dstPixelIndex++;
                srcPixelIndex += srcStepx;
                xCount--;
            }
            // setup x-loop variables
            srcY += srcStepy;
            dstPixelIndex += dstLineDelta;
            yCount--;
        }
    }

    public final void setSurface(Surface surface)
    {
        this.currentSurface = surface;
    }

    /**
     * Draws the last flushed image at viewportX, viewportY; call flush first to show the newest
     * frame.
     */
    public final void paint(Graphics g)
    {
        g.drawImage(lcdImage, viewportX, viewportY, 0);
    }

    /**
     * Changes the clip only when the rectangle lies within the viewport. Otherwise it returns
     * false and the clip stays as it was. The stride is always the viewport width.
     */
    public final boolean clipToRect(int clipx, int clipy, int clipw, int cliph)
    {
        scratchRect.set(clipx, clipy, clipw, cliph, clipw);
        if(viewport.contains(scratchRect) == false)
        	return false;
        	
        clipRect.set(clipx, clipy, clipw, cliph, viewport.width);
        return true;
    }

    /**
     * Attempts to convert the provided byte data into an array of
     * mappings of opaque 32bit ARGB colors or the exception to this
     * being a color with value 0x00FF00FF, which is translated into
     * a fully transparent color.
     *
     *
     * @return the old palette, or null if none was set
     * @throws RuntimeException if a number of colors less than 256 is specified
     *
     * @param data the raw palette bytes.
     */
    public final int[] loadPalette(byte[] data)
    {
        // Byte 5 must be 0. Colours start at byte 7, three bytes each (red, green, blue), so 775
        // bytes are read.
        if(data[5] != 0)
            throw new RuntimeException("Palette data stream specified less than 256 colors");

        int[] retval = this.palette;

        // The last entry equal to 0x00FF00FF becomes the transparent index. If none matches, the
        // previous index stays, 0 for the first palette, and that entry is still cleared below.
        for(int colorIndex = 0; colorIndex < 768; colorIndex += 3)
        {
            int paletteColor = (data[colorIndex + 7] << 16 & 0xFF0000) | (data[colorIndex + 7 + 1] << 8 & 0xFF00)
                             | (data[colorIndex + 7 + 2] & 0xFF);

            if (0x00FF00FF == paletteColor)
                transparentIndex = (byte)(colorIndex / 3);
        }

        palette = new int[256];

        for (int colorIndex = 0; colorIndex < 256; colorIndex++)
        {
            // Every entry starts fully opaque; only the transparent one is cleared afterwards.
            palette[colorIndex]  = 0xFF000000;
            palette[colorIndex] |= ( (data[(colorIndex * 3) + 7] & 0xFF)) << 16;	// +7 offsets into palette data
            palette[colorIndex] |= ( (data[( (colorIndex * 3) + 7) + 1] & 0xFF)) << 8;
            palette[colorIndex] |= ( (data[( (colorIndex * 3) + 7) + 2] & 0xFF));
        }
        palette[transparentIndex & 0xFF] = 0; // translate 16711935 to transparent color

        return retval;
    }

    public final Rectangle getViewport()
    {
        return this.viewport;
    }

    public final void resetClip()
    {
        clipRect.copyFrom(viewport);
    }

	/**
	 * Copies the whole pixel buffer into the image, passing true so per-pixel alpha is processed.
	 */
	public final void flush()
	{
		canvas.drawRGB(pixels, 0, viewport.width, 0, 0, viewport.width, viewport.height, true);
	}
}
