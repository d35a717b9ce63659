/*
 * Carries one resource id, set by loadIdHolder; reset does nothing.
 */
package jp.ralrerel.tennise;

class IdHolder {
    int id;

    public int getId() {
        return id;
    }

    public void reset() {
    }

    public void setId(int id) {
        this.id = id;
    }
}
