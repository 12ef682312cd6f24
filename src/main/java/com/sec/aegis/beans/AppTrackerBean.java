/*
 * Holds a Gson-mapped tracker config made of a StagingServer flag and a ScreenList of entries.
 * Each entry pairs an ActivityName with a Name. The constructor presets false and an empty list,
 * so JSON that lacks those keys leaves those values in place rather than null.
 */
package com.sec.aegis.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppTrackerBean
{
    @SerializedName("StagingServer")
    private boolean stagingServer;

    @SerializedName("ScreenList")
    private List<ScreenName> screenList;

    public AppTrackerBean()
    {
        this.stagingServer = false;
        this.screenList = new ArrayList<>();
    }

    public boolean getStagingServer()
    {
        return stagingServer;
    }

    public List<ScreenName> getScreenList()
    {
        return screenList;
    }

    /**
     * ScreenName has no constructor or setters, so its two fields are set by Gson reflection from
     * the ActivityName and Name keys.
     */
    public static class ScreenName
    {
        @SerializedName("ActivityName")
        private String activityName;
        @SerializedName("Name")
        private String name;

        public String getActivityName()
        {
            return activityName;
        }

        public String getName()
        {
            return name;
        }
    }
} //End of class.
