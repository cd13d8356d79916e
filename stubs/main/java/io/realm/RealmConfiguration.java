/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration: names a store, the asset it starts
 * from, its schema version and migration.
 */
package io.realm;

public class RealmConfiguration {
    final String name;
    final String assetFile;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        assetFile = builder.assetFile;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private String assetFile;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            // Accepts a null or empty name, which Realm's builder rejects.
            this.name = name;
            return this;
        }

        public Builder assetFile(String assetFile) {
            this.assetFile = assetFile;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            // Accepts a negative version, which Realm's builder rejects.
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
