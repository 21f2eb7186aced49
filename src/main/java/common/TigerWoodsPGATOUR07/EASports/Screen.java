package common.TigerWoodsPGATOUR07.EASports;

/**
 * Marks the game's screens and scene parts. It declares nothing.
 */
public interface Screen {
}
