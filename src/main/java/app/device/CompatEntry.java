package app.device;

/**
 * Pairs a title string with the flag CompatLookup returns for it.
 */
class CompatEntry {
    String  title = "";
    int     flag = 0;

    CompatEntry(String t, int f){
        title = t;
        flag = f;
    }
}
