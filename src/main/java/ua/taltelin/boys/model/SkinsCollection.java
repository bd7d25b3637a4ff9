/*
 * Groups skins listed from one collections asset subfolder, by folder name.
 */
package ua.taltelin.boys.model;

import java.util.ArrayList;

public class SkinsCollection {

    public String name;
    public ArrayList<Skin> skins = new ArrayList<>();
}
