/*
 * Builds the title-to-flag table that CompatLookup scans. The constructor's only effect is to
 * replace CompatLookup.entries with a new array of twenty entries, each pairing a title with flag
 * 1 or 0. CompatLookup constructs it once, on first use, so entries stays null until then.
 */
package app.device;

class CompatTitleTable {

    CompatTitleTable(){
        // Each construction assigns a fresh array and drops the previous one. Titles are later
        // compared with equals, so spelling and case must match the caller's key exactly.
        CompatLookup.entries = new CompatEntry[]{
                new CompatEntry("SquareEnixFFXIII",            1),
                new CompatEntry("SquareEnixFFXIII2",           1),
                new CompatEntry("SquareEnixFFXIII3",           1),
                new CompatEntry("SquareEnixLastRemnant",       1),
                new CompatEntry("SquareEnixMurderedSoulSuspect",1),
                new CompatEntry("SquareEnixFFX",               1),
                new CompatEntry("SquareEnixFFX2",              1),
                new CompatEntry("SquareEnixFFXECalm",          1),
                new CompatEntry("SquareEnixFFXCreditAndBonus", 1),
                new CompatEntry("SquareEnixFFX2LastMission",   1),
                new CompatEntry("KoeiTecmoNobunagaSouzouSp",   1),
                new CompatEntry("KoeiTecmoSangokushi12Sp",     1),
                new CompatEntry("SegaSakuraTaisen1",           0),
                new CompatEntry("SegaSakuraTaisen2",           0),
                new CompatEntry("SegaSakuraTaisen3",           0),
                new CompatEntry("SegaSakuraTaisen4",           0),
                new CompatEntry("FalcomEd6KisekiSC",           0),
                new CompatEntry("FalcomEd6KisekiFC",           0),
                new CompatEntry("FalcomEd6Kiseki3rd",          0),
                new CompatEntry("TechnoBrainATC4Hnd2",         1),
        };
    }
}
