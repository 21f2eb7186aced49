package common.TigerWoodsPGATOUR07.EASports;

public class Placeholder {
    // Empty placeholder class
}
