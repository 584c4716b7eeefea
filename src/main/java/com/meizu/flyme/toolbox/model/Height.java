/*
 * Plain mutable holder for one altitude range, set field by field. Nothing checks the values, so
 * left and right keep whatever order they are given.
 */
package com.meizu.flyme.toolbox.model;

/**
 * One altitude range from assets/height.xml: the range from left to right metres, and the id
 * that orders it among the altitude descriptions.
 */
public class Height {
    private int id;
    private float left;
    private float right;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }
}
