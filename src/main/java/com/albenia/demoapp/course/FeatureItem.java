package com.albenia.demoapp.course;

/**
 * The group chat's header: the group's name and its member count.
 */
public class FeatureItem {
    public String name;
    public int members;
}
