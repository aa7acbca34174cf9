/*
 * Stand-in for Google Tag Manager (com.google.android.gms.tagmanager, .common.api): no server can
 * be reached here, so the bundled default container, a raw JSON object of keys and values, is
 * what it serves. Only the members the app calls.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class ContainerHolder implements Result {
    private final Context context;
    private final String containerId;
    private final int resourceId;
    private Container container;
    private Status status;

    ContainerHolder(Context context, String containerId, int resourceId) {
        this.context = context;
        this.containerId = containerId;
        this.resourceId = resourceId;
        refresh();
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** Reads the bundled container again; a missing or broken one leaves a failed status. */
    public void refresh() {
        try (InputStream in = context.getResources().openRawResource(resourceId);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            container = new Container(new JSONObject(scanner.hasNext() ? scanner.next() : ""));
            status = new Status(true);
        } catch (Exception e) {
            Log.e("TagManager", "default container " + containerId + " unreadable", e);
            status = new Status(false);
        }
    }
}
