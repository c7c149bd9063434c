/*
 * Mutable holder for one action-bar icon: its title, the folder it targets and its drawable
 * resource name. The edit dialog changes instances in place. The JSON serializer and deserializer
 * persist each instance, mapping each field to one key.
 */
package com.fenrovan.free.preferences;

public class PreferencesActionBarIcon {

    private String title;
    private String destinationDirectory;
    private String resourceName;

    public PreferencesActionBarIcon(String title, String destinationDirectory, String resourceName) {
        this.title = title;
        this.destinationDirectory = destinationDirectory;
        this.resourceName = resourceName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
