package jp.ralrerel.tennise;

import java.io.InputStream;

abstract class ResourceLoader {
    /**
     * Opens the bytes of a named image or sound of the app. Like ImageLoader.loadImage, it takes
     * the "-i2x" resource when there is one, so a GIF read here matches the scaled flag that
     * loadImage sets. An unknown name throws Resources.NotFoundException.
     */
    public static InputStream openStream(String name) {
        int resourceId = ButtonIdLookup.lookupButtonId(name.replaceAll("\\.", "-i2x\\."));
        if (resourceId == -1) {
            resourceId = ButtonIdLookup.lookupButtonId(name);
        }
        return GameApp.context.getResources().openRawResource(resourceId);
    }
}
