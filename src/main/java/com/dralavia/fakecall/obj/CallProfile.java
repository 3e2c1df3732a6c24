package com.dralavia.fakecall.obj;

/**
 * A preset caller: a name and a drawable id for the photo, -1 when it has none.
 */
public class CallProfile {

    private int photoId = -1;
    private String name = "";

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
