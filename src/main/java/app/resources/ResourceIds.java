/*
 * Holds five integer identifiers as static fields that are read without creating an instance.
 */
package app.resources;

public abstract class ResourceIds
{
    /**
     * These fields are not final, so any code can reassign them while the program runs.
     */
    public static int firstResourceId = 2131165215;
    public static int secondResourceId = 2131165216;
    public static int thirdResourceId = 2131165221;
    public static int fourthResourceId = 2131165225;
    public static int fifthResourceId = 2131165230;

}
