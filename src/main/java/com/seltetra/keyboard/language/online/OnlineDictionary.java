package com.seltetra.keyboard.language.online;

/**
 * One theme the online service offers: its display name and the URLs of its preview image and of
 * its zip.
 */
public class OnlineDictionary {

    public String name;
    public String imageUrl;
    public String zipUrl;

    public OnlineDictionary(String name, String imageUrl, String zipUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.zipUrl = zipUrl;
    }
}
