/*
 * Returns the flag stored for one fixed title, or 1 when no entry matches. The first call builds
 * CompatTitleTable, whose constructor fills the shared entries array that the loop reads. The loop
 * does not break, so with duplicate titles the last match wins.
 */
package app.device;

public class CompatLookup {
    static CompatEntry[]        entries = null;
    private static CompatTitleTable      table   = null;

    public static int getCompatVersion() {

        if (table == null){
            table = new CompatTitleTable();
        }

        int intRet = 1;

        for (int i = 0; i < entries.length; i++) {
            if(entries[i].title.equals("TechnoBrainATC4Oka")){
                intRet = entries[i].flag;
            }
        }

        return intRet;


    }
}
