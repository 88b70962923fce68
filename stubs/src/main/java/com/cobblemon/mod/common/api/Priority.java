// Stand-in for Cobblemon's Priority: subscription order, HIGHEST handlers run first.
package com.cobblemon.mod.common.api;

public enum Priority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
