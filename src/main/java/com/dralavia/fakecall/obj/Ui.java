package com.dralavia.fakecall.obj;

import java.io.Serializable;

/**
 * One call-screen tile: id is the call-screen type (-1000 the "can't find my screen" tile, -1001
 * the ad tile) and imageRes its preview drawable.
 */
public class Ui implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int imageRes;

    public Ui(int id, int imageRes) {
        this.id = id;
        this.imageRes = imageRes;
    }

    public int getId() {
        return id;
    }

    public int getImageRes() {
        return imageRes;
    }
}
