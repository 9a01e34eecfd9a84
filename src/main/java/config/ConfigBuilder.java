package config;

/**
 * Settings for the API layer. ApiRequests builds the default one, enabled, when it is loaded;
 * nothing reads it afterwards.
 */
public final class ConfigBuilder {

    public boolean enabled;

    /** Returns the settings as set. */
    public ConfigBuilder build() {
        return this;
    }
}
