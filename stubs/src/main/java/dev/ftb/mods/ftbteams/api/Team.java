// Stand-in for the FTB Teams Team.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public interface Team {
    boolean isValid();

    UUID getId();
}
