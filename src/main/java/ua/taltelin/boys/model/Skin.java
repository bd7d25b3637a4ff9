/*
 * Holds one skin's numeric id, preview file name and skin file name.
 */
package ua.taltelin.boys.model;

public class Skin {

    public String preview;
    public int id;
    public String skin;

    public String getId() {
        return id + skin + preview;
    }
}
