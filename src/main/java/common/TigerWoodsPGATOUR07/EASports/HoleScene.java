/*
 * Loads a golf hole in stages and renders it with a software renderer, both as a 3D view from the
 * tee and as a top-down map inset. loadStep is called again and again and moves a state number
 * through these stages: background image, parsing the binary model, normals per triangle, shading
 * per vertex, terrain probes and cameras, then sprite placement. Any failure resets the scene.
 * Later stages read what earlier ones left in shared fields: the model, holeLayer, waterLayer, the
 * tee and hole positions, and the normal table attached to each layer. After loading, drawView and
 * draw render the scene. project, projectToScreen, projectMap and intersectHole map world points
 * to the screen or test a path against the cup, using the shared scratch fields.
 */
package common.TigerWoodsPGATOUR07.EASports;

import common.cache.PakUtil;
import common.cache.ResourceCache;
import common.javax.microedition.lcdui.Image;
import common.render.Camera;
import common.render.Instance;
import common.render.IntPoint;
import common.render.PointArray;
import common.render.PointBuffer;
import common.render.Probe;
import common.render.ProjectionTransform;
import common.render.SceneModel;
import common.render.ShortArray;
import common.render.ShortPoint;
import common.render.SoftwareRenderer;
import common.render.Surface;
import common.render.Texture;
import common.render.TexturedPrimitive;
import common.render.TrigMath;
import common.render.Vector3i;
import common.render.Vertex;
import common.render.VertexArray;

public final class HoleScene implements Screen {
    /**
     * Static, so every HoleScene shares it. Only loadBackground sets it, from the first three
     * characters of the course name.
     */
    private static String courseCode;
    /**
     * Largest x or z difference allowed between two triangle corners when a normal is computed;
     * computeNormals moves corners closer until every edge fits.
     */
    private static final int MAX_EDGE = TrigMath.fixedFromInt(38);
    /**
     * Sky fill colour for each course, indexed by courseIndex; index 0 is used for any course code
     * that loadBackground does not list.
     */
    private static final int[] SKY_COLORS = {3440123, 9159658, 9750244, 13031159, 10800380, 7124708};
    private static byte courseIndex = 0;
    /**
     * Created by loadModel. Holds the SceneModel and the active camera, which draw and drawView
     * switch between the map projection and the tee camera.
     */
    public Instance scene;
    /**
     * The map inset rectangle, set at the end of setupCameras and used by draw and projectMap.
     */
    public int mapX;
    public int mapY;
    public int mapWidth;
    public int mapHeight;
    public ContourMap greenGrid;
    /**
     * Terrain layer under the pin, found by setupCameras. placeObjects adds the hole sprites to it
     * and showFlag adds or removes the flag.
     */
    public common.render.Layer holeLayer;
    /**
     * First water or cliff layer that loadModel reads. It is held back so it becomes the model's
     * last layer, and drawView also passes it to render on its own.
     */
    public common.render.Layer waterLayer;
    /**
     * Kept only while loading; stage 80 drops this reference, while the scene still holds the
     * model through setScene.
     */
    public SceneModel model;
    public Image background;
    /**
     * Filled by loadModel from the file's tree list (at most 128 entries, with the same length as
     * treePositions), then used and cleared by placeObjects.
     */
    public TexturedPrimitive[] treeSprites;
    public IntPoint[] treePositions;
    /**
     * loadModel sets x and z of the tee and hole from the file, and setupCameras replaces them
     * with the probed terrain point, which gives y. cupPosition is the hole raised by 16 and is
     * what intersectHole tests against.
     */
    public final Vector3i teePosition = new Vector3i();
    public final Vector3i holePosition = new Vector3i();
    public final Vector3i cupPosition = new Vector3i();
    public final Camera camera = new Camera();
    public final ProjectionTransform mapProjection = new ProjectionTransform();
    private final Surface outlineSurface = new Surface();
    /**
     * Loading state used by loadStep. 100 means loaded or not yet started, 0 means reset, and -1
     * is never kept because loadStep resets on it.
     */
    public int state = 100;
    /**
     * Scratch vectors shared by computeNormals, placeObjects, the projection methods and
     * intersectHole. Any of these calls may overwrite them, so their contents do not survive from
     * one call to the next.
     */
    public final Vector3i tmpA = new Vector3i();
    public final Vector3i tmpB = new Vector3i();
    public final Vector3i tmpC = new Vector3i();
    public final Vector3i tmpD = new Vector3i();
    public final IntPoint tmpPoint = new IntPoint();
    /**
     * Table of distinct normals built by computeNormals. It is allocated once and reused on every
     * load, which limits a model to 350 distinct normals.
     */
    private final Vertex[] normals = new Vertex[350];
    private final Probe probe = new Probe();
    public final SoftwareRenderer renderer;
    public final int originX;
    public final int originY;
    public final int width;
    public final int height;
    public final TexturedPrimitive flag;
    public final TexturedPrimitive holeBackground;
    public final TexturedPrimitive holeIcon;

    /**
     * Builds the renderer for the given screen rectangle and asks for the terrain, tree, flag and
     * hole textures. The flag, hole background and hole icon primitives are created only here, and
     * placeObjects positions them again on every load.
     */
    public HoleScene(int originX, int originY, int width, int height) {
        this.renderer = new SoftwareRenderer("default_pal", originX, originY, width, height, 178, (byte) 13);
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
        for (int i = 0; i < this.normals.length; i++) {
            this.normals[i] = new Vertex();
        }
        this.renderer.loadTexture("tree0");
        this.renderer.loadTexture("cliff");
        this.renderer.loadTexture("fairway_a");
        this.renderer.loadTexture("rough");
        this.renderer.loadTexture("sandtrap");
        this.renderer.loadTexture("sandtrap_outer");
        this.renderer.loadTexture("tee");
        this.renderer.loadTexture("trees");
        this.renderer.loadTexture("water");
        Texture nolight = this.renderer.loadTexture("nolight");
        Texture flagTexture = this.renderer.loadTexture("flag3d");
        Texture holeTexture = this.renderer.loadTexture("holebg");
        Texture iconTexture = this.renderer.loadTexture("hole2d");
        this.flag = new TexturedPrimitive(flagTexture);
        this.holeBackground = new TexturedPrimitive(holeTexture);
        this.holeIcon = new TexturedPrimitive(iconTexture);
        this.outlineSurface.setTexture(nolight);
    }

    /**
     * Maps a texture name from the model file to a terrain code, which loadModel stores as the
     * surface alpha. placeObjects looks for 7 (trees), and loadModel handles 8 and 9 (water,
     * cliff) apart from the rest. Any name not listed gives 0, and loadModel rejects that.
     */
    private final byte terrainType(String name) {
        if (name.equals("fairway_a")) {
            return 2;
        }
        if (name.equals("water")) {
            return 8;
        }
        if (name.equals("trees")) {
            return 7;
        }
        if (name.equals("green")) {
            return 3;
        }
        if (name.equals("sandtrap")) {
            return 5;
        }
        if (name.equals("sandtrap_outer")) {
            return 6;
        }
        if (name.equals("rough")) {
            return 4;
        }
        if (name.equals("tee")) {
            return 1;
        }
        if (name.equals("cliff")) {
            return 9;
        }
        if (name.equals("desert")) {
            return 10;
        }
        return name.equals("fakegreen") ? (byte) 11 : (byte) 0;
    }

    private final int distanceSqXZ(Vector3i pa, Vector3i pb) {
        // toIntShifted is applied before squaring to keep the products small; y is ignored.
        int dx = TrigMath.toIntShifted(pb.x - pa.x);
        int dz = TrigMath.toIntShifted(pb.z - pa.z);
        return dx * dx + dz * dz;
    }

    /**
     * Parses a model file in this order: header, vertex list, texture name table, layers of
     * triangle indices, six tee/pin records, then tree positions. Counts are little-endian 16-bit
     * values. It returns null when the header does not match, and loadStep treats that as failure.
     * Data that is too short throws from the array access instead. It also creates a new scene and
     * sets waterLayer, teePosition, holePosition and the tree arrays.
     */
    private final SceneModel loadModel(String prefix, String name, int start) {
        short[] tv = {0, 0, 0};
        this.scene = new Instance();
        // A null or empty prefix loads the entry by its bare name; otherwise the prefix becomes a
        // directory part.
        String dir = prefix != null && prefix.length() != 0 ? prefix + "/" : "";
        byte[] data = ResourceCache.loadEntry(dir + name);
        SceneModel w;
        // "HGO" header
        if (data[0] == 72 && data[1] == 71 && data[2] == 79) {
            int pos = 3;
            // Little-endian unsigned count: the bytes 0x2C,0x01 give 0x012C = 300.
            int count = data[pos] & 0xff | (data[pos + 1] & 0xff) << 8;
            pos += 2;
            PointBuffer vl = new PointBuffer(count);
            if (count < 3) {
                throw new RuntimeException("Vertex list has less than 3 vertices");
            }
            // vertices as signed 16-bit little-endian triples
            for (int v = 0; v < count; v++) {
                // Putting the low byte at bit 16 and the high byte at bit 24, then shifting right
                // by 16, sign-extends the 16-bit value. The bytes 0xFE,0xFF give -2.
                tv[0] = (short) (((data[pos] & 0xff) << 16 | (data[pos + 1] & 0xff) << 24) >> 16);
                tv[1] = (short) (((data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24) >> 16);
                tv[2] = (short) (((data[pos + 4] & 0xff) << 16 | (data[pos + 5] & 0xff) << 24) >> 16);
                pos += 6;
                vl.setPoint(v, tv[0], tv[1], tv[2]);
            }
            int textureCount = data[pos] & 0xff | (data[pos + 1] & 0xff) << 8;
            pos += 2;
            Texture[] tl = new Texture[textureCount];
            String[] ts = new String[textureCount];
            for (int x = 0; x < textureCount; x++) {
                byte len = data[pos];
                pos++;
                ts[x] = new String(data, pos, len);
                pos += len;
                // green and fakegreen draw with the tee texture and desert draws with the sandtrap
                // texture. ts keeps the original name, so terrainType can still tell them apart.
                String textureName = !ts[x].equals("green") && !ts[x].equals("fakegreen")
                        ? ts[x].equals("desert") ? "sandtrap" : ts[x] : "tee";
                tl[x] = this.renderer.loadTexture(textureName);
            }
            int layerCount = data[pos] & 0xff | (data[pos + 1] & 0xff) << 8;
            pos += 2;
            w = new SceneModel(vl, layerCount);
            for (int i = 0; i < layerCount; i++) {
                // The layer's texture index picks its texture and, through that texture's name,
                // its terrain code.
                byte type = data[pos];
                pos++;
                byte terrain = terrainType(ts[type]);
                if (terrain == 0) {
                    throw new RuntimeException("Null terrain in 3d data");
                }
                int triangles = data[pos] & 0xff | (data[pos + 1] & 0xff) << 8;
                pos += 2;
                Surface surface;
                ShortArray indices;
                // A layer with no triangles gets no surface and no index array, but it is still
                // made into a layer and added to the model.
                if (triangles > 0) {
                    surface = new Surface();
                    surface.setAlpha(terrain);
                    surface.setTexture(tl[type]);
                    indices = new ShortArray(triangles * 3);
                } else {
                    surface = null;
                    indices = null;
                }
                for (int j = 0; j < triangles; j++) {
                    short ia;
                    short ib;
                    short ic;
                    // index width depends on the vertex count; high bits packed in a fourth byte
                    if (count <= 256) {
                        ia = (short) (data[pos] & 0xff);
                        ib = (short) (data[pos + 1] & 0xff);
                        ic = (short) (data[pos + 2] & 0xff);
                        pos += 3;
                    } else if (count <= 512) {
                        // With 257 to 512 vertices, bits 0, 1 and 2 of the fourth byte become bit
                        // 8 of ia, ib and ic. A low byte of 0x10 with 0x02 in the fourth byte
                        // gives ib = 0x110 = 272.
                        ia = (short) (data[pos] & 0xff | (data[pos + 3] & 1) << 8);
                        ib = (short) (data[pos + 1] & 0xff | (data[pos + 3] & 2) << 7);
                        ic = (short) (data[pos + 2] & 0xff | (data[pos + 3] & 4) << 6);
                        pos += 4;
                    } else {
                        if (count > 1024) {
                            throw new RuntimeException("Out of range vertex count!");
                        }
                        // With 513 to 1024 vertices, the fourth byte holds two high bits for each
                        // index: bits 0-1, 2-3 and 4-5 move to bits 8-9. A low byte of 5 with 0x02
                        // in the fourth byte gives ia = 517.
                        ia = (short) (data[pos] & 0xff | (data[pos + 3] & 3) << 8);
                        ib = (short) (data[pos + 1] & 0xff | (data[pos + 3] & 0xc) << 6);
                        ic = (short) (data[pos + 2] & 0xff | (data[pos + 3] & 0x30) << 4);
                        pos += 4;
                    }
                    indices.set(j * 3, ia);
                    indices.set(j * 3 + 1, ib);
                    indices.set(j * 3 + 2, ic);
                }
                common.render.Layer layer = new common.render.Layer(w, indices, surface);
                // Only the first water or cliff layer is held back in waterLayer; any later one is
                // added in file order.
                if (terrain != 9 && terrain != 8) {
                    w.addLayer(layer);
                } else if (this.waterLayer == null) {
                    this.waterLayer = layer;
                } else {
                    w.addLayer(layer);
                }
            }
            // The held-back water layer is added after all the others, so it is the model's last
            // layer.
            if (this.waterLayer != null) {
                w.addLayer(this.waterLayer);
            }
            this.scene.setScene(w);
            // The file holds three tee records and then three pin records, 4 bytes each. start
            // picks one tee and the pin at the same position, so start 1 reads the tee at pos+4
            // and the pin at pos+16.
            if (start > 2) {
                start = 2;
            }
            // tee and pin positions
            this.teePosition.x = ((data[start * 4 + pos] & 0xff) << 16 | (data[start * 4 + pos + 1] & 0xff) << 24) >> 16;
            this.teePosition.z = ((data[start * 4 + pos + 2] & 0xff) << 16 | (data[start * 4 + pos + 3] & 0xff) << 24) >> 16;
            this.holePosition.x = ((data[(start + 3) * 4 + pos] & 0xff) << 16 | (data[(start + 3) * 4 + pos + 1] & 0xff) << 24) >> 16;
            this.holePosition.z = ((data[(start + 3) * 4 + pos + 2] & 0xff) << 16 | (data[(start + 3) * 4 + pos + 3] & 0xff) << 24) >> 16;
            // Skips all six records at once, whichever ones were read.
            pos += 24;
            int treeCount = data[pos] & 0xff;
            pos++;
            if (treeCount > 0) {
                // Only the first 128 tree records are read, and pos moves on by 4 for each one
                // read.
                if (treeCount > 128) {
                    treeCount = 128;
                }
                this.treeSprites = new TexturedPrimitive[treeCount];
                this.treePositions = new IntPoint[treeCount];
                for (int x = 0; x < treeCount; x++) {
                    this.treePositions[x] = new IntPoint();
                    this.treePositions[x].x = ((data[pos] & 0xff) << 16 | (data[pos + 1] & 0xff) << 24) >> 16;
                    // The second value of each tree record is the z coordinate, kept in the
                    // point's y field; placeObjects reads it back as z.
                    this.treePositions[x].y = ((data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24) >> 16;
                    pos += 4;
                }
            }
        } else {
            w = null;
        }
        return w;
    }

    /**
     * Computes one normal for each triangle of each layer and stores it in the shared normals
     * table, reusing equal entries. Each layer gets a per-triangle index into the table through
     * setParent. The finished table is attached to the model with setRoot.
     */
    private final void computeNormals(SceneModel p) {
        Vector3i cross = new Vector3i();
        Vertex normal = new Vertex();
        Vector3i edgeA = new Vector3i();
        Vector3i edgeB = new Vector3i();
        PointBuffer points = p.getPoints();
        int count = 0;
        for (int l = 0; l < p.size(); l++) {
            common.render.Layer layer = p.getLayer(l);
            ShortArray source = layer.getSource();
            int triangles = source.size() / 3;
            ShortArray normalIndices = new ShortArray(triangles);
            for (int t = 0; t < triangles; t++) {
                this.tmpA.loadFrom(points.getPoint(source.get(t * 3)));
                this.tmpB.loadFrom(points.getPoint(source.get(t * 3 + 1)));
                this.tmpC.loadFrom(points.getPoint(source.get(t * 3 + 2)));
                // shorten long edges so the normal stays within range
                while (Math.abs(this.tmpA.x - this.tmpB.x) > MAX_EDGE || Math.abs(this.tmpA.z - this.tmpB.z) > MAX_EDGE) {
                    this.tmpA.x = this.tmpA.x + this.tmpB.x >> 1;
                    this.tmpA.y = this.tmpA.y + this.tmpB.y >> 1;
                    this.tmpA.z = this.tmpA.z + this.tmpB.z >> 1;
                }
                while (Math.abs(this.tmpB.x - this.tmpC.x) > MAX_EDGE || Math.abs(this.tmpB.z - this.tmpC.z) > MAX_EDGE) {
                    this.tmpB.x = this.tmpB.x + this.tmpC.x >> 1;
                    this.tmpB.y = this.tmpB.y + this.tmpC.y >> 1;
                    this.tmpB.z = this.tmpB.z + this.tmpC.z >> 1;
                }
                while (Math.abs(this.tmpC.x - this.tmpA.x) > MAX_EDGE || Math.abs(this.tmpC.z - this.tmpA.z) > MAX_EDGE) {
                    this.tmpC.x = this.tmpC.x + this.tmpA.x >> 1;
                    this.tmpC.y = this.tmpC.y + this.tmpA.y >> 1;
                    this.tmpC.z = this.tmpC.z + this.tmpA.z >> 1;
                }
                edgeA.copyFrom(this.tmpC);
                edgeB.copyFrom(this.tmpA);
                edgeA.subtract(this.tmpB);
                edgeB.subtract(this.tmpB);
                // The shift by 3 scales the cross product down before its components are squared
                // for intSqrt.
                cross.x = edgeA.y * edgeB.z - edgeA.z * edgeB.y >> 3;
                cross.y = edgeA.z * edgeB.x - edgeA.x * edgeB.z >> 3;
                cross.z = edgeA.x * edgeB.y - edgeA.y * edgeB.x >> 3;
                int len = TrigMath.intSqrt(cross.x * cross.x + cross.y * cross.y + cross.z * cross.z);
                if (len > 0) {
                    // Adding 1 to len keeps every component below 256 (1 << 8) in magnitude, the
                    // scale physics and shading expect. For cross (0,100,0), len becomes 101 and y
                    // becomes 25600/101 = 253.
                    len++;
                    normal.x = (short) ((cross.x << 8) / len);
                    normal.y = (short) ((cross.y << 8) / len);
                    normal.z = (short) ((cross.z << 8) / len);
                } else {
                    // A degenerate triangle gets (0,255,0), pointing straight up on the 256 scale
                    // of the other normals.
                    normal.x = 0;
                    normal.y = 255;
                    normal.z = 0;
                }
                // reuse an equal normal or append a new one
                int j;
                for (j = 0; j < count; j++) {
                    if (this.normals[j].equalsVertex(normal)) {
                        normalIndices.set(t, (short) j);
                        break;
                    }
                }
                // Once all 350 slots are used, a triangle whose normal is not already in the table
                // gets no index written for it.
                if (j >= count && count < this.normals.length) {
                    this.normals[count].copyFrom(normal);
                    normalIndices.set(t, (short) count);
                    count++;
                }
            }
            // computeShading reads these per-triangle indices together with the table set by
            // setRoot below, so it must run after this method.
            layer.setParent(normalIndices);
        }
        VertexArray chunk = new VertexArray(count);
        for (int x = 0; x < chunk.size(); x++) {
            Vertex n = this.normals[x];
            chunk.setVertex(x, n.x, n.y, n.z);
        }
        p.setRoot(chunk);
    }

    /**
     * Loads the background image named by the course's first three characters from dir and picks
     * the sky colour. Returns false only when that image, any earlier background and the fallback
     * "bay" image are all missing. course must be at least three characters, or substring throws.
     */
    private final boolean loadBackground(String dir, String course) {
        byte[] ib = PakUtil.loadData(dir, course.substring(0, 3));
        if (ib == null) {
            // A background kept from an earlier load is used as it is; courseCode and courseIndex
            // are then left unchanged.
            if (this.background != null) {
                return true;
            }
            ib = PakUtil.loadData(null, "bay");
            if (ib == null) {
                return false;
            }
        }
        try {
            // If the image cannot be decoded, a 1x1 blank is used, so drawView always has an image
            // with a width to tile by.
            this.background = Image.createFromBytes(ib, 0, ib.length);
        } catch (Exception e) {
            this.background = Image.createBlank(1, 1);
        }
        if (this.background == null) {
            this.background = Image.createBlank(1, 1);
        }
        // The code picks the SKY_COLORS entry; for example "wen" gives index 2, and any code not
        // listed gives 0.
        courseCode = course.substring(0, 3);
        if (courseCode.equals("bay")) {
            courseIndex = 1;
        } else if (courseCode.equals("wen")) {
            courseIndex = 2;
        } else if (courseCode.equals("and")) {
            courseIndex = 3;
        } else if (courseCode.equals("saw")) {
            courseIndex = 4;
        } else if (courseCode.equals("pin")) {
            courseIndex = 5;
        } else {
            courseIndex = 0;
        }
        return true;
    }

    /**
     * Full squared 3D distance, without the toIntShifted step that distanceSqXZ applies, so the
     * results of the two methods are on different scales.
     */
    private final int distanceSq(Vector3i p1, Vector3i p2) {
        int dx = p2.x - p1.x;
        int dy = p2.y - p1.y;
        int dz = p2.z - p1.z;
        return (dx * dx) + (dy * dy) + (dz * dz);
    }

    /**
     * Gives each vertex a shade from the z components of the normals of every triangle that uses
     * it, and then sets each layer's surface geometry from those shades. It loops over every
     * triangle once per vertex, so its cost grows with vertices times triangles. It needs
     * computeNormals to have run first.
     */
    private final void computeShading(SceneModel p) {
        int numPoints = p.getPoints().size();
        PointArray shades = new PointArray(numPoints);
        ShortPoint shade = new ShortPoint();
        VertexArray root = p.getRoot();
        for (int x1 = 0; x1 < numPoints; x1++) {
            shade.x = 0;
            int hits = 0;
            int sum = 0;
            for (int x2 = 0; x2 < p.size(); x2++) {
                common.render.Layer layer = p.getLayer(x2);
                ShortArray src = layer.getSource();
                ShortArray rp = layer.getParent();
                for (int i = 0; i < src.size(); i += 3) {
                    if (src.get(i) == x1 || src.get(i + 1) == x1 || src.get(i + 2) == x1) {
                        // rp holds one normal index per triangle, so i / 3 turns a position in the
                        // index array into a triangle number.
                        sum += root.getVertex(rp.get(i / 3)).z;
                        hits++;
                    }
                }
            }
            if (hits > 0) {
                // An average normal z of -20 gives 100 + 60 = 160. A vertex that no triangle uses
                // keeps sum 0 and is raised to 8 below.
                sum = 100 - ((sum * 3) / hits);
            }
            if (sum < 8) {
                sum = 8;
            }
            if (sum > 248) {
                sum = 248;
            }
            shade.y = (short) sum;
            shades.setVertex(x1, shade.x, shade.y);
        }
        // Every layer gets the same shade array, paired with its own index array.
        for (int x = 0; x < p.size(); x++) {
            common.render.Layer layer2 = p.getLayer(x);
            ShortArray src2 = layer2.getSource();
            layer2.getSurface().setGeometry(shades, src2);
        }
    }

    /**
     * Adds a tree sprite at the centre of each triangle of every tree-terrain layer, then one
     * sprite for each tree position read from the file that lands on terrain, then the flag and
     * hole sprites. It needs scene and holeLayer, so setupCameras must run first; otherwise it
     * returns false. It also returns false if the tree texture cannot be loaded.
     */
    private final boolean placeObjects(String dir) {
        boolean ok;
        if (this.scene != null && this.holeLayer != null) {
            SceneModel world = this.scene.getScene();
            if (world == null) {
                ok = false;
            } else {
                Texture[] trees = new Texture[1];
                PointBuffer points = world.getPoints();
                IntPoint rand = new IntPoint();
                // The random state is seeded with the vertex count, so the same model gives the
                // same tree sizes on every load.
                rand.y = points.size();
                for (int i = 0; i < world.size(); i++) {
                    common.render.Layer layer = world.getLayer(i);
                    if (layer.getSurface().getAlpha() == 7) {
                        ShortArray sr = layer.getSource();
                        int numPoints = sr.size();
                        layer.allocateItems(numPoints / 3, true);
                        // one tree sprite at the centre of each triangle
                        for (int j = 0; j < numPoints; j += 3) {
                            // Any value modulo 1 is 0, so every sprite uses the single cached
                            // texture, named "tree0".
                            if (trees[j / 3 % 1] == null) {
                                String textureName = "tree" + j / 3 % 1;
                                trees[j / 3 % 1] = this.renderer.loadTexture(textureName);
                                if (trees[j / 3 % 1] == null) {
                                    return false;
                                }
                            }
                            Texture texture = trees[j / 3 % 1];
                            this.tmpA.loadFrom(points.getPoint(sr.get(j)));
                            this.tmpB.loadFrom(points.getPoint(sr.get(j + 1)));
                            this.tmpC.loadFrom(points.getPoint(sr.get(j + 2)));
                            this.tmpD.x = (this.tmpA.x + this.tmpB.x + this.tmpC.x) / 3;
                            this.tmpD.y = (this.tmpA.y + this.tmpB.y + this.tmpC.y) / 3;
                            this.tmpD.z = (this.tmpA.z + this.tmpB.z + this.tmpC.z) / 3;
                            TrigMath.nextRandomState(rand);
                            // Height is 10 fixed-point units plus a random remainder of 4 units;
                            // width is 7 units plus a remainder of 1 unit.
                            int treeHeight = TrigMath.fixedFromInt(10) + rand.x % TrigMath.fixedFromInt(4);
                            TrigMath.nextRandomState(rand);
                            int treeWidth = TrigMath.fixedFromInt(7) + rand.x % TrigMath.fixedFromInt(1);
                            TexturedPrimitive sprite = new TexturedPrimitive(texture);
                            sprite.setup(this.tmpD, (short) 50, (short) 100, treeWidth, treeHeight, true);
                            layer.addItem(sprite);
                        }
                    }
                }
                if (this.treePositions != null) {
                    for (short i2 = 0; i2 < this.treePositions.length; i2++) {
                        // Each file tree is probed at its x/z position; a tree that lands on no
                        // layer is skipped and gets no sprite.
                        this.probe.point.x = this.treePositions[i2].x;
                        this.probe.point.z = this.treePositions[i2].y;
                        common.render.Layer hit = this.renderer.findHit(this.scene, this.probe);
                        if (hit != null) {
                            if (hit.getItems() == null) {
                                // A layer with no item list gets room for two before the tree is
                                // added.
                                hit.allocateItems(2, true);
                            }
                            String textureName = "tree" + i2 % 1;
                            trees[i2 % 1] = this.renderer.loadTexture(textureName);
                            TrigMath.nextRandomState(rand);
                            int treeHeight = TrigMath.fixedFromInt(10) + rand.x % TrigMath.fixedFromInt(4);
                            TrigMath.nextRandomState(rand);
                            int treeWidth = TrigMath.fixedFromInt(7) + rand.x % TrigMath.fixedFromInt(1);
                            this.treeSprites[i2] = new TexturedPrimitive(trees[i2 % 1]);
                            this.treeSprites[i2].setup(this.probe.point, (short) 50, (short) 100, treeWidth, treeHeight, true);
                            hit.addItem(this.treeSprites[i2]);
                        }
                    }
                    // The file's tree data is used only once per load.
                    this.treeSprites = null;
                    this.treePositions = null;
                }
                // The flag, hole background and hole icon are set at the probed hole position.
                // Only the background and the flag go on holeLayer, flag last, and showFlag
                // depends on that order.
                this.flag.setup(this.holePosition, (short) 6, (short) 100, TrigMath.shiftRight12(4260) + 8, TrigMath.toIntShifted(512), true);
                this.holeBackground.setup(this.holePosition, (short) 50, (short) 85, 5, 3, false);
                this.holeIcon.setup(this.holePosition, (short) 50, (short) 50, -1, -1, true);
                this.holeLayer.addItem(this.holeBackground);
                this.holeLayer.addItem(this.flag);
                ok = true;
            }
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Drops the hole and tee onto the terrain with probe hits and places the tee camera to look at
     * the hole. It then fits the top-down map projection to the scene bounds and sets the map
     * inset rectangle. It needs the scene from loadModel.
     */
    private final void setupCameras() {
        this.probe.point.copyFrom(this.holePosition);
        // The layer hit under the pin becomes holeLayer, with three item slots. If nothing is hit,
        // holeLayer stays null and placeObjects will fail.
        if ((this.holeLayer = this.renderer.findHit(this.scene, this.probe)) != null) {
            this.holePosition.copyFrom(this.probe.point);
            this.holeLayer.allocateItems(3, false);
        }
        this.probe.point.copyFrom(this.teePosition);
        if (this.renderer.findHit(this.scene, this.probe) != null) {
            this.teePosition.copyFrom(this.probe.point);
        }
        this.cupPosition.copyFrom(this.holePosition);
        // The cup is 16 units above the probed hole position, and intersectHole tests against this
        // point.
        this.cupPosition.y += 16;
        this.scene.setCamera(this.camera);
        this.camera.setViewport(this.renderer.getClipRect(), this.renderer.getClipRect().height * 3 / 2, this.renderer.getClipRect().height);
        this.camera.setPosition(TrigMath.intToFixed(this.teePosition.x), TrigMath.intToFixed(this.teePosition.y), TrigMath.intToFixed(this.teePosition.z));
        this.camera.setZoom(TrigMath.fixedFromInt(1));
        this.camera.setFocalLength(TrigMath.fixedFromInt(1));
        // Yaw comes from atan2 of the x and z differences from tee to hole, so the view faces down
        // the hole.
        this.camera.setRotation(TrigMath.atan2Fixed(this.holePosition.x - this.teePosition.x, this.holePosition.z - this.teePosition.z), 0);
        // The map camera sits over the centre of the bounds in x and z, and above the highest
        // point by 100 fixed-point units.
        this.mapProjection.setPosition(TrigMath.intToFixed((this.scene.getMin().x + this.scene.getMax().x) / 2),
                TrigMath.intToFixed(this.scene.getMax().y + TrigMath.fixedFromInt(100)),
                TrigMath.intToFixed((this.scene.getMin().z + this.scene.getMax().z) / 2));
        int viewHeight = 320 * 4 / 3;
        int scaleX = TrigMath.fixedToInt(this.scene.getMax().x - this.scene.getMin().x) * 320 / (320 + viewHeight) * 2410 / 1000;
        int scaleZ = TrigMath.fixedToInt(this.scene.getMax().z - this.scene.getMin().z) * viewHeight / (viewHeight + 320) * 5117 / 1000;
        // The larger of the x and z scales is used, so the longer side of the course decides how
        // far the map zooms out.
        int scale = scaleZ <= scaleX ? scaleX : scaleZ;
        this.mapProjection.setScale(TrigMath.fixedFromInt(scale));
        this.mapProjection.setViewport(this.renderer.getClipRect(), this.renderer.getClipRect().height, this.renderer.getClipRect().height);
        this.mapProjection.setZoom(TrigMath.fixedFromInt(4));
        this.mapProjection.setRotation(TrigMath.angleFromDegrees(90), TrigMath.angleFromDegrees(90));
        this.renderer.getViewport();
        // overview map inset on the right of a 320-wide screen
        int screenHeight = 320 * 4 / 3;
        // For a 320-wide screen with height 426 (320 * 4 / 3), the inset is 86 wide at x 233, with
        // y 34 and height 319.
        this.mapWidth = 320 * 27 / 100;
        this.mapX = 320 - this.mapWidth - 1;
        this.mapY = screenHeight * 8 / 100;
        this.mapHeight = screenHeight * 75 / 100;
    }

    /**
     * Each call runs one loading stage and returns the new state. 100 is both the starting and the
     * finished state, so the first call resets and moves to 5 (as from 0, after a reset). The stages depend on their order:
     * normals before shading, and cameras before object placement.
     */
    public final int loadStep(int shotDistance, String name, String file, int shotPoint) {
        switch (this.state) {
            case 5:
                this.state = loadBackground(name, file) ? 10 : -1;
                break;
            // A null model means the header did not match, and that counts as failure.
            case 10:
                this.model = loadModel(name, file, shotPoint);
                this.state = this.model != null ? 20 : -1;
                break;
            case 20:
                computeNormals(this.model);
                this.state = 30;
                break;
            case 30:
                computeShading(this.model);
                this.state = 40;
                break;
            case 40:
                setupCameras();
                this.state = 50;
                break;
            // State 50 does no work and only moves on.
            case 50:
                this.state = 60;
                break;
            case 60:
                this.state = placeObjects(name) ? 80 : -1;
                break;
            case 80:
                this.model = null;
                this.state = 100;
                break;
            // State 0, left by reset() or a failure, starts a new load as well.
            case 0:
            case 100:
                reset();
                this.state = 5;
                break;
            default:
                break;
        }
        // After a failure, reset() sets state to 0. The call still returns -1, and
        // the next call starts again.
        if (-1 == this.state) {
            reset();
            return -1;
        }
        return this.state;
    }

    /**
     * Finds the scene layer under the probe's point through the renderer, as setupCameras and
     * placeObjects do, and returns null where nothing is hit.
     */
    public final common.render.Layer sampleTerrain(Probe probe) {
        return this.renderer.findHit(this.scene, probe);
    }

    /**
     * Draws the map inset in two passes. The first uses the flat outlineSurface in a rectangle
     * shifted one pixel left and down; the second draws the normal scene over the true rectangle.
     * The scene is left on the map projection, and drawView switches back to the tee camera.
     */
    public final void draw() {
        this.scene.setCamera(this.mapProjection);
        this.renderer.clipToRect(this.mapX - 1, this.mapY + 1, this.mapWidth, this.mapHeight);
        this.renderer.setSurface(this.outlineSurface);
        this.renderer.render(this.scene, null, null, 6);
        this.renderer.setSurface((Surface) null);
        this.renderer.clipToRect(this.mapX, this.mapY, this.mapWidth, this.mapHeight);
        this.renderer.render(this.scene, null, null, 0);
        this.renderer.resetClip();
    }

    /**
     * Needs holeLayer, which exists only after setupCameras found the hole on the terrain.
     */
    public final void showFlag(byte o) {
        if ((o & 1) != 0) {
            // Bit 0 of o adds the flag when the count is 1 and removes the last item when it is 2,
            // which assumes the flag is last.
            if (this.holeLayer.getCount() == 1) {
                this.holeLayer.addItem(this.flag);
            }
        } else if (this.holeLayer.getCount() == 2) {
            this.holeLayer.removeLastItem();
        }
    }

    /**
     * Fills the sky with the course colour, tiles the background image across the screen, scrolled
     * by the camera target, then renders the 3D view from the tee camera. layer and waterLayer are
     * passed to render.
     */
    public final void drawView(common.render.Layer layer) {
        this.renderer.canvas.setColor(SKY_COLORS[courseIndex]);
        this.renderer.canvas.fillRect(0, 0, 320, 480);
        IntPoint target = this.camera.getTarget();
        // The background's vertical place follows the camera target's y and the camera's height
        // shifted down by 8.
        int y = -(target.y - 50) + (this.camera.getPosition().y >> 8);
        // tile the background image across the screen
        int gap = -target.x % this.background.getWidth();
        if (gap > 0) {
            gap -= this.background.getWidth();
        }
        for (; gap < 320; gap += this.background.getWidth()) {
            this.renderer.canvas.drawImage(this.background, gap, y, 0);
        }
        this.scene.setCamera(this.camera);
        this.renderer.fillPixels(16711935);
        this.renderer.render(this.scene, layer, this.waterLayer, 1);
        if (CourseHud.aimLocked && !CourseHud.isPaused) {
        }
    }

    /**
     * Projects a world point through the tee camera and moves it by the view origin. It differs
     * from projectToScreen only in using camera.transform instead of transformRelative. Returns
     * false when the camera cannot project the point, leaving r partly or wholly unset.
     */
    public final boolean project(Vector3i p, IntPoint r) {
        this.camera.transform(p, this.tmpA);
        if (this.camera.project(this.tmpA, r)) {
            r.x += this.originX;
            r.y += this.originY;
            return true;
        }
        return false;
    }

    /**
     * Tests whether the segment from s to e passes near the cup. The projection of the cup onto
     * the segment is num / den, with num = dot(cup - s, e - s) and den = |e - s|^2. It must lie
     * within the segment. The closest point found must pass both distance checks, and only then is
     * it copied into r.
     */
    public final boolean intersectHole(Vector3i s, Vector3i e, Vector3i r) {
        this.tmpA.x = e.x - s.x;
        this.tmpA.y = e.y - s.y;
        this.tmpA.z = e.z - s.z;
        this.tmpPoint.x = (this.cupPosition.x - s.x) * this.tmpA.x + (this.cupPosition.y - s.y) * this.tmpA.y + (this.cupPosition.z - s.z) * this.tmpA.z;
        this.tmpPoint.y = this.tmpA.x * this.tmpA.x + this.tmpA.y * this.tmpA.y + this.tmpA.z * this.tmpA.z;
        // A zero-length segment has no direction and never hits.
        if (this.tmpPoint.y == 0) {
            return false;
        }
        // A negative num means the closest point lies before s.
        if ((this.tmpPoint.x < 0 && this.tmpPoint.y > 0) || (this.tmpPoint.x > 0 && this.tmpPoint.y < 0)) {
            return false;
        }
        // num greater than den means the closest point lies past e. Example: s (0,0,0), e
        // (100,0,0) and cup (40,0,3) give num 4000 and den 10000, so the point is (40,0,0).
        if (this.tmpPoint.y < this.tmpPoint.x) {
            return false;
        }
        // closest point on the segment to the hole
        this.tmpB.x = s.x + this.tmpA.x * this.tmpPoint.x / this.tmpPoint.y;
        this.tmpB.y = s.y + this.tmpA.y * this.tmpPoint.x / this.tmpPoint.y;
        this.tmpB.z = s.z + this.tmpA.z * this.tmpPoint.x / this.tmpPoint.y;
        // The closest point must be within 16 units of the cup in 3D (256 is 16 squared) and
        // within 277 in squared toIntShifted x/z distance.
        if (distanceSq(this.cupPosition, this.tmpB) < 256 && distanceSqXZ(this.cupPosition, this.tmpB) <= 277) {
            r.copyFrom(this.tmpB);
            return true;
        }
        return false;
    }

    /**
     * Clears the state and drops the scene, layers, tree data and background. The static course
     * fields and the preloaded textures stay, and the next loadStep call starts loading again.
     */
    final void reset() {
        this.state = 0;
        this.treePositions = null;
        this.treeSprites = null;
        this.holeLayer = null;
        this.waterLayer = null;
        this.scene = null;
        this.background = null;
    }

    /**
     * Same as project, except the point is transformed with camera.transformRelative.
     */
    public final boolean projectToScreen(Vector3i p, IntPoint onScreen) {
        this.camera.transformRelative(p, this.tmpA);
        if (this.camera.project(this.tmpA, onScreen)) {
            onScreen.x += this.originX;
            onScreen.y += this.originY;
            return true;
        }
        return false;
    }

    /**
     * Projects a point into the map inset. The clip is set to the inset only during projection and
     * is reset on both return paths.
     */
    public final boolean projectMap(Vector3i p, IntPoint onScreen) {
        this.renderer.clipToRect(this.mapX, this.mapY, this.mapWidth, this.mapHeight);
        this.mapProjection.transform(p, this.tmpA);
        if (this.mapProjection.project(this.tmpA, onScreen)) {
            this.renderer.resetClip();
            onScreen.x += this.originX;
            onScreen.y += this.originY;
            return true;
        }
        this.renderer.resetClip();
        return false;
    }
}
