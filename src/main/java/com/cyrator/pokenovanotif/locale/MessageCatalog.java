/*
 * Turns a notification into text by filling a locale template. renderInGame builds a label string
 * and a list of details from the context and substitutes the placeholders; renderDiscord strips
 * formatting codes from that same result. Templates come through template(), which walks the
 * locale fallback chain, and catalog(), which loads each locale's resource once and caches it for
 * the life of the process, so the reload command does not re-read them.
 */
package com.cyrator.pokenovanotif.locale;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.text.LegacyTextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Message templates per locale from pokenovanotif/lang/<locale>.properties. A key missing in the
 * locale is looked up in locale.default, then in en_us.
 */
public final class MessageCatalog {
    private static final String FALLBACK_LOCALE = "en_us";
    /**
     * Also caches the empty Properties of a locale that has no resource file, so that file is not
     * looked up again.
     */
    private static final Map<String, Properties> CATALOGS = new ConcurrentHashMap<>();

    private MessageCatalog() {
    }

    public static String renderInGame(String locale, String key, NotificationContext ctx, boolean showCoords, boolean showBiome, boolean showDimension) {
        // Labels appear in the fixed order below whatever the template says, each followed by one
        // space. With the en_us texts the tests expect, shiny plus ultra_rare gives "[Shiny]
        // [Ultra Rare] ".
        StringBuilder labels = new StringBuilder();
        appendLabel(labels, locale, "shiny", ctx.shiny());
        appendLabel(labels, locale, "alpha", ctx.alpha());
        appendLabel(labels, locale, "legendary", ctx.legendary());
        appendLabel(labels, locale, "mythical", ctx.mythical());
        appendLabel(labels, locale, "ultra_beast", ctx.ultraBeast());
        appendLabel(labels, locale, "paradox", ctx.paradox());
        appendLabel(labels, locale, "rare", ctx.rare());
        appendLabel(labels, locale, "ultra_rare", ctx.ultraRare());

        List<String> details = new ArrayList<>();
        // Each detail is included only when its display flag is on and the context has that value.
        // With no details, %details% becomes "".
        if (showCoords && ctx.hasCoords()) details.add(template(locale, "detail.coords").replace("%coords%", ctx.coords()));
        if (showBiome && ctx.hasBiome()) details.add(template(locale, "detail.biome").replace("%biome%", ctx.biomeId()));
        if (showDimension && ctx.hasDimension()) details.add(template(locale, "detail.dimension").replace("%dimension%", ctx.dimensionId()));

        // %message% goes first so that a death cause "was slain by %pokemon%" gets the species.
        return template(locale, key)
                .replace("%message%", ctx.message())
                .replace("%player%", ctx.playerName())
                .replace("%pokemon%", ctx.pokemonName())
                .replace("%level%", String.valueOf(ctx.pokemonLevel()))
                .replace("%labels%", labels)
                .replace("%details%", String.join(" ", details))
                .trim();
    }

    /**
     * The same templates as in game, as plain text without section-sign codes.
     */
    public static String renderDiscord(String locale, String key, NotificationContext ctx, boolean showCoords, boolean showBiome, boolean showDimension) {
        // Parses the rendered in-game string, keeps only its plain text, and trims again after the
        // codes are gone.
        return LegacyTextUtil.parse(renderInGame(locale, key, ctx, showCoords, showBiome, showDimension)).getString().trim();
    }

    private static void appendLabel(StringBuilder labels, String locale, String tag, boolean present) {
        if (present) {
            labels.append(template(locale, "label." + tag)).append(' ');
        }
    }

    private static String template(String locale, String key) {
        String value = catalog(locale).getProperty(key);
        // locale.default is read on every lookup, so changing it takes effect after a reload even
        // though the catalogs stay cached.
        if (value == null) value = catalog(PokeNovaNotifConfig.get().getString("locale.default", FALLBACK_LOCALE)).getProperty(key);
        // The last resort returns the key itself, so a missing template shows, for example,
        // "detail.coords" rather than failing.
        if (value == null) value = catalog(FALLBACK_LOCALE).getProperty(key, key);
        return value;
    }

    private static Properties catalog(String locale) {
        return CATALOGS.computeIfAbsent(locale, name -> {
            Properties properties = new Properties();
            try (InputStream in = MessageCatalog.class.getResourceAsStream("/pokenovanotif/lang/" + name + ".properties")) {
                // A missing resource gives a null stream and leaves the catalog empty, so every
                // key falls through to the next locale in the chain.
                if (in != null) properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException exception) {
                System.err.println("[PokeNova Notif] Could not read catalog " + name + ": " + exception);
            }
            return properties;
        });
    }
}
