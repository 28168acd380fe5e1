// Stand-in for the image picker library's ImageItem (com.pizidea.imagepicker.bean), which no Maven
// registry serves.
package com.pizidea.imagepicker.bean;

public class ImageItem {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
