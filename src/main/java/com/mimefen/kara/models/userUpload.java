package com.mimefen.kara.models;

/**
 * Reply to an avatar upload: the path of the stored avatar under Constant.baseMediaUrl.
 */
public class userUpload {

    /**
     * Gson fills this field from the "avatar" key by its name, so renaming the field breaks
     * parsing.
     */
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
