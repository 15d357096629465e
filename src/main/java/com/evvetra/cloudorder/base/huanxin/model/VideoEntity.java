/*
 * Plain mutable holder of one video's id, title, duration, size and path.
 */
package com.evvetra.cloudorder.base.huanxin.model;

public class VideoEntity {
    public int ID;
    public String title;
    public int duration;
    public int size;
    public String filePath;
}
