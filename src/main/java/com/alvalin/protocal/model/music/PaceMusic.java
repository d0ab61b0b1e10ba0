/*
 * Describes one music track by name, artist, file size and id; all four are set one at a time
 * through setters.
 */
package com.alvalin.protocal.model.music;

public class PaceMusic {
    private String musicName;
    private String artistName;
    private int fileSize;
    private int id;

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }
}
