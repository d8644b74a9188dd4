package com.elrotro.mgarden.utils.config;

/**
 * The animated class buildings of the video subjects.
 */
public class AnimCategories {
    public enum AnimCategory {
        CH, SE, HI, GE, LI
    }
}
