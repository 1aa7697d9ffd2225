/*
 * Serializable record for one part of a video, tying course, video and part ids to a name and a
 * length. Lists of these hang off Video through getVideoParts.
 */
package com.obdera.med.phone.course.entity;

import java.io.Serializable;

public class VideoPart implements Serializable {

    private static final long serialVersionUID = 1L;

    private String CwareID;
    private String VideoID;
    private String PartID;
    private String PartName;
    /**
     * The length is kept as a String and never parsed here, unlike Video's length, which is an
     * int.
     */
    private String PartLength;

    public String getCwareID() {
        return CwareID;
    }

    public void setCwareID(String cwareID) {
        CwareID = cwareID;
    }

    public String getVideoID() {
        return VideoID;
    }

    public void setVideoID(String videoID) {
        VideoID = videoID;
    }

    public String getPartID() {
        return PartID;
    }

    public void setPartID(String partID) {
        PartID = partID;
    }

    public String getPartName() {
        return PartName;
    }

    public void setPartName(String partName) {
        PartName = partName;
    }

    public String getPartLength() {
        return PartLength;
    }

    public void setPartLength(String partLength) {
        PartLength = partLength;
    }

}
