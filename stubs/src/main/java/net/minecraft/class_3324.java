// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the online players (host-edited) and the cap.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final int maxPlayers;

    public class_3324(int maxPlayers) { this.maxPlayers = maxPlayers; }

    public List<class_3222> method_14571() { return players; }
    public int method_14574() { return players.size(); }
    public int method_14592() { return maxPlayers; }
}
