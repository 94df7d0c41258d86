// Stand-in for the FTB Teams API entry point, reached by the mod through reflection.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static API api;

    private FTBTeamsAPI() {}

    public static API api() { return api; }

    public static void setApi(API value) { api = value; }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
