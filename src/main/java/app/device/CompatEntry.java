/*
 * Pairs a title string with an integer flag for CompatLookup to match against.
 */
package app.device;

class CompatEntry {
    String  title = "";
    int     flag = 0;

    CompatEntry(String title, int flag){
        this.title = title;
        this.flag = flag;
    }
}
