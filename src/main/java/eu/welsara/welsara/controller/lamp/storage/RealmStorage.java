/*
 * Opens and reads the app's Realm databases: one holding lamp records, and three copied from
 * bundled asset files that hold scenes for each lamp protocol. A single instance, created lazily
 * under a lock, builds four RealmConfigurations that share one schema version and one migration.
 * Read methods open a Realm for one call, lock on the configuration object and turn records into
 * lamp models or scene lists. Write helpers open the lamps realm and run caller code in or around
 * a transaction. The nested migration upgrades older schemas step by step with helpers that skip
 * changes already present.
 */
package eu.welsara.welsara.controller.lamp.storage;

import android.content.Context;

import eu.welsara.welsara.controller.lamp.LampController;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampFactory;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.scene.SceneState;

import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Date;
import java.util.List;

/**
 * The {@link RealmStorage} is repository to save all the lampmodel classes to used realm.
 */
public class RealmStorage {

    /* realms */
    private final RealmConfiguration lampsRealm;
    /**
     * Read by loadSceneCatalog; like the other configurations, this object also serves as the lock
     * for reads of its realm.
     */
    private final RealmConfiguration sceneCatalogRealm;
    private final RealmConfiguration dynamicPreviewsRealm;
    private final RealmConfiguration defaultScenesRealm;


    /* singleton */
    private static final ValueHolder<RealmStorage> instanceHolder = new ValueHolder<>(null);

    /**
     * Lazy singleton: the first call creates the instance with the given context, and every later
     * call returns it and ignores its context; the lock on instanceHolder keeps concurrent first
     * calls from creating two instances.
     */
    public static RealmStorage getInstance(Context context) {
        synchronized (instanceHolder) {
            if (instanceHolder.isEmpty()) {
                instanceHolder.set(new RealmStorage(context));
            }
            return instanceHolder.get();
        }
    }

    private RealmStorage(Context context) {
        // Realm must be initialised before any RealmConfiguration.Builder is used, so this comes
        // first.
        Realm.init(context);

        SchemaMigration migration = new SchemaMigration();

        // On first open Realm copies the named file from the assets folder; all four
        // configurations use schema version 16, which matches the last step in SchemaMigration,
        // and share one migration instance.
        defaultScenesRealm = new RealmConfiguration.Builder()
                .name("defaultScenes_13.realm")
                .assetFile("db/defaultScenes_13.realm")
                .schemaVersion(16)
                .migration(migration)
                .build();

        sceneCatalogRealm = new RealmConfiguration.Builder()
                .name("sceneCatalog_13.realm")
                .assetFile("db/sceneCatalog_13.realm")
                .schemaVersion(16)
                .migration(migration)
                .build();

        dynamicPreviewsRealm = new RealmConfiguration.Builder()
                .name("dynamicPreviews_13.realm")
                .assetFile("db/dynamicPreviews_13.realm")
                .schemaVersion(16)
                .migration(migration)
                .build();

        // The only realm without an asset file: it starts empty and holds the Lamp records written
        // from scans.
        lampsRealm = new RealmConfiguration.Builder()
                .name("db.realm")
                .schemaVersion(16)
                .migration(migration)
                .build();
    }

    /**
     * Each record becomes a model from the first factory, in controller.protocols order, whose
     * capabilities contain the record's label; records with no match are skipped, and a factory
     * that returns null still ends the search for that record.
     */
    private LampList readLamps(LampController controller, Realm realm) {
        List<Lamp> records = realm.where(Lamp.class).findAll();

        // create models based on protocol id
        LampList lamps = new LampList();
        for (Lamp lampProxy : records) {
            for (LampFactory factory : controller.protocols) {
                if (factory.getCapabilities().contains(lampProxy.getLabel())) {
                    AbstractLamp lamp = factory.create(lampProxy, controller.storage);
                    if (lamp != null) {
                        lamps.add(lamp);
                    }
                    break;
                }
            }
        }
        return lamps;
    }

    private AlarmList readScenes(LampFactory factory, Realm realm) {
        // Scenes come from the first Lamp record whose protocolId equals the factory name, one
        // SceneState per preset using the factory's schedule; with no such record the list is
        // empty.
        Lamp lamp = realm.where(Lamp.class)
                .equalTo("protocolId", factory.getName())
                .findFirst();

        AlarmList scenes = new AlarmList();

        // resolve scenes
        if (lamp != null) {
            for (Preset preset : lamp.getPresets()) {
                SceneState scene = new SceneState(preset, factory.getSchedule());

                scenes.add(scene);
            }
        }

        return scenes;
    }

    public LampList loadLamps(LampController controller) {
        // Locking on the configuration object makes reads of the same realm run one at a time;
        // try-with-resources closes the Realm when the read ends.
        synchronized (lampsRealm) {
            try (Realm realm = Realm.getInstance(lampsRealm)) {
                return readLamps(controller, realm);
            }
        }
    }

    public AlarmList loadScenes(LampFactory factory) {
        synchronized (defaultScenesRealm) {
            try (Realm realm = Realm.getInstance(defaultScenesRealm)) {
                return readScenes(factory, realm);
            }
        }
    }

    private static void deleteAll(Realm realm) {
        realm.deleteAll();
    }

    public void deleteAllLamps() {
        synchronized (lampsRealm) {
            try (Realm realm = Realm.getInstance(lampsRealm)) {
                // The delete is queued as an asynchronous transaction, so it may finish after this
                // method returns.
                realm.executeTransactionAsync(RealmStorage::deleteAll);
            }
        }
    }

    /**
     * Runs the task inside a synchronous write transaction on the lamps realm; with
     * executeTransaction, an exception thrown by the task cancels the transaction. Unlike the
     * loads, it takes no lock on lampsRealm.
     */
    public void runRealmTask(RealmTask task) {
        try (Realm realm = Realm.getInstance(lampsRealm)) {
            realm.executeTransaction(task::execute);
        }
    }

    /**
     * Hands the task an open lamps realm without starting a transaction, so the task must begin
     * and commit any writes itself.
     */
    public void runRealmTransaction(RealmTransaction task) {
        try (Realm realm = Realm.getInstance(lampsRealm)) {
            task.execute(realm);
        }
    }

    /**
     * Looks up the record by exact uuid match with the lamp's address and does nothing if none is
     * found.
     */
    private static void executeOnLampRecord(AbstractLamp lamp, LampRealmTransaction task, Realm realm) {
        Lamp proxy = realm.where(Lamp.class)
                .equalTo("uuid", lamp.getAddress())
                .findFirst();
        if (proxy != null) {
            task.execute(realm, proxy);
        }
    }

    public void executeOnLamp(AbstractLamp lamp, LampRealmTransaction task) {
        try (Realm realm = Realm.getInstance(lampsRealm)) {
            realm.executeTransaction(transactionRealm -> executeOnLampRecord(lamp, task, transactionRealm));
        }
    }

    /**
     * Used by runRealmTask, where the realm is already in a write transaction; RealmTransaction
     * has the same shape but gets no transaction.
     */
    public interface RealmTask {

        void execute(Realm realm);
    }

    public interface RealmTransaction {

        void execute(Realm realm);
    }

    /**
     * Receives the transaction realm and the record that executeOnLamp matched.
     */
    public interface LampRealmTransaction {

        void execute(Realm realm, Lamp lamp);
    }

    public AlarmList loadSceneCatalog(LampFactory factory) {
        synchronized (sceneCatalogRealm) {
            try (Realm realm = Realm.getInstance(sceneCatalogRealm)) {
                return readScenes(factory, realm);
            }
        }
    }

    public AlarmList loadDynamicPreviews(LampFactory factory) {
        synchronized (dynamicPreviewsRealm) {
            try (Realm realm = Realm.getInstance(dynamicPreviewsRealm)) {
                return readScenes(factory, realm);
            }
        }
    }

    /**
     * Each helper first checks that the class exists and that the field is in the state the change
     * needs, so a step that the schema already has is skipped instead of failing.
     */
    class SchemaMigration implements RealmMigration {
        final void removeField(RealmSchema schema, String objClassName, String fieldName) {
            RealmObjectSchema objSchema = schema.get(objClassName);
            if (objSchema != null && objSchema.hasField(fieldName)) {
                objSchema.removeField(fieldName);
            }
        }

        final void addField(RealmSchema schema, String objClassName, String fieldName, Class clz, FieldAttribute... modifiers) {
            RealmObjectSchema objSchema = schema.get(objClassName);
            if (objSchema != null && !objSchema.hasField(fieldName)) {
                objSchema.addField(fieldName, clz, modifiers);
            }
        }

        final void addLinkField(RealmSchema schema, String objClassName, String fieldName, String targetObjClassName) {
            RealmObjectSchema objSchema = schema.get(objClassName);
            if (objSchema != null && !objSchema.hasField(fieldName)) {
                RealmObjectSchema objType = schema.get(targetObjClassName);
                if (objType != null) {
                    objSchema.addRealmObjectField(fieldName, objType);
                }
            }
        }

        final void addLinkList(RealmSchema schema, String objClassName, String fieldName, String targetObjClassName) {
            RealmObjectSchema objSchema = schema.get(objClassName);
            if (objSchema != null && !objSchema.hasField(fieldName)) {
                RealmObjectSchema objType = schema.get(targetObjClassName);
                if (objType != null) {
                    objSchema.addRealmListField(fieldName, objType);
                }
            }
        }

        /**
         * Changes nullability only when it differs from the requested value.
         */
        final void setFieldNullable(RealmSchema schema, String objClassName, String fieldName, boolean isNullable) {
            RealmObjectSchema objSchema = schema.get(objClassName);
            if (objSchema != null && objSchema.hasField(fieldName)) {
                if (isNullable && !objSchema.isNullable(fieldName)) {
                    objSchema.setNullable(fieldName, true);
                } else if (!isNullable && objSchema.isNullable(fieldName)) {
                    objSchema.setNullable(fieldName, false);
                }
            }
        }

        final void renameField(RealmSchema schema, String objClassName, String oldName, String newName) {
            RealmObjectSchema objSchema = schema.get(objClassName);
            if (objSchema != null && objSchema.hasField(oldName)) {
                objSchema.renameField(oldName, newName);
            }
        }

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();

            // Migrate to version 8: SceneGroup was added
            if (oldVersion < 8) {
                // Adds the SceneGroup primary key and master link, and replaces
                // StoredScene.linkGroup with a list of SceneGroup links.
                addField(schema, "SceneGroup", "groupIdentifier", int.class, FieldAttribute.PRIMARY_KEY);
                addLinkField(schema, "SceneGroup", "master", "StoredScene");
                removeField(schema, "StoredScene", "linkGroup");
                addLinkList(schema, "StoredScene", "groups", "SceneGroup");
            }

            if (oldVersion < 9) {
                addField(schema, "LampStorageProxy", "modelId", String.class);
                addField(schema, "LampStorageProxy", "firmwareVersion", String.class);
            }

            if (oldVersion < 12) {
                // Because addField skips fields that exist, the required hardwareModelIdentifier
                // below is added only when there was no modelId to rename; a renamed field stays
                // nullable.
                renameField(schema, "LampStorageProxy", "modelId", "hardwareModelIdentifier");
                setFieldNullable(schema, "LampStorageProxy", "hardwareModelIdentifier", true);
                renameField(schema, "LampStorageProxy", "firmwareVersion", "lastKnownFirmwareVersion");
                setFieldNullable(schema, "LampStorageProxy", "lastKnownFirmwareVersion", true);
                addField(schema, "LampStorageProxy", "hardwareModelIdentifier", String.class, FieldAttribute.REQUIRED);
                addField(schema, "LampStorageProxy", "lastFirmwareUpdateCheck", Date.class, FieldAttribute.REQUIRED);
                addField(schema, "LampStorageProxy", "lastNotifiedFirmwareUpdate", String.class, FieldAttribute.REQUIRED);
                addField(schema, "LampStorageProxy", "firmwareInstanceId", Integer.class, FieldAttribute.REQUIRED);
                addField(schema, "LampStorageProxy", "serialNumber", String.class, FieldAttribute.REQUIRED);
                addField(schema, "LampStorageProxy", "hardwareRevision", String.class, FieldAttribute.REQUIRED);
            }

            if (oldVersion < 14) {
                // For a realm at version 12 or 13 this makes an existing nullable
                // lastNotifiedFirmwareUpdate required; a field just added as REQUIRED in the step
                // above is left as it is.
                setFieldNullable(schema, "LampStorageProxy", "lastNotifiedFirmwareUpdate", false);
                addField(schema, "LampStorageProxy", "lastNotifiedFirmwareURL", String.class);
            }

            if (oldVersion < 15) {
                // REQUIRED on these boxed types makes the new fields non-nullable.
                addField(schema, "LampStorageProxy", "sceneSelectionPreview", Integer.class, FieldAttribute.REQUIRED);
                addField(schema, "LampStorageProxy", "isBlacklisted", Boolean.class, FieldAttribute.REQUIRED);
            }

            if (oldVersion < 16) {
                addField(schema, "LampStorageProxy", "remoteControl", Integer.class, FieldAttribute.REQUIRED);
            }
        }
    }
}
