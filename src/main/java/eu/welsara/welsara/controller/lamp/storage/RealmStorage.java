package eu.welsara.welsara.controller.lamp.storage;

import android.content.Context;

import eu.welsara.welsara.controller.lamp.LampController;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampFactory;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.scene.SceneState;

import io.realm.ab;
import io.realm.ag;
import io.realm.aj;
import io.realm.g;
import io.realm.i;
import io.realm.v;
import io.realm.z;

import java.util.Date;
import java.util.List;

/**
 * The {@link RealmStorage} is repository to save all the lampmodel classes to used realm.
 */
public class RealmStorage {

    /* realms */
    private final z lampsRealm;
    /**
     * Each file has its own configuration object, which also serves as the lock for reads of that
     * file.
     */
    private final z sceneCatalogRealm;
    private final z dynamicPreviewsRealm;
    private final z defaultScenesRealm;


    /* singleton */
    private static final ValueHolder<RealmStorage> instanceHolder = new ValueHolder<>(null);

    /**
     * The first caller's context builds the instance. Later contexts are not used.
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
        // Runs before any configuration below is built.
        v.a(context);

        SchemaMigration migration = new SchemaMigration();

        // The scene, catalog and preview files are each given a second path under db/. The lamp
        // file has none. All four share one SchemaMigration and the number 16.
        defaultScenesRealm = new z.a_2()
                .a("defaultScenes_13.realm")
                .b("db/defaultScenes_13.realm")
                .a(16)
                .a(migration)
                .a();

        sceneCatalogRealm = new z.a_2()
                .a("sceneCatalog_13.realm")
                .b("db/sceneCatalog_13.realm")
                .a(16)
                .a(migration)
                .a();

        dynamicPreviewsRealm = new z.a_2()
                .a("dynamicPreviews_13.realm")
                .b("db/dynamicPreviews_13.realm")
                .a(16)
                .a(migration)
                .a();

        lampsRealm = new z.a_2()
                .a("db.realm")
                .a(16)
                .a(migration)
                .a();
    }

    private LampList readLamps(LampController controller, v realm) {
        List<Lamp> readLamps = realm.a(Lamp.class).a();

        // create models based on protocol id
        LampList lamps = new LampList();
        // A record maps to the first factory in controller.protocols whose supported labels
        // contain its label, so the list order decides ties. Records with no matching factory are
        // skipped, as are those for which create returns null.
        for (Lamp lampProxy : readLamps) {
            for (LampFactory factory : controller.protocols) {
                if (factory.getSupportedLabels().contains(lampProxy.getLabel())) {
                    AbstractLamp phoneLamp = factory.create(lampProxy, controller.storage);
                    if (phoneLamp != null) {
                        lamps.add(phoneLamp);
                    }
                    break;
                }
            }
        }
        return lamps;
    }

    private AlarmList readScenes(LampFactory factory, v realm) {
        // Uses the first Lamp record whose protocolId equals the factory name. With no such
        // record, an empty list is returned.
        Lamp lamp = realm.a(Lamp.class)
                .a("protocolId", factory.getName())
                .b();

        AlarmList scenes = new AlarmList();

        // resolve scenes
        if (lamp != null) {
            for (Preset preset : lamp.getPresets()) {
                SceneState schedule = new SceneState(preset, factory.getSchedule());

                scenes.add(schedule);
            }
        }

        return scenes;
    }

    public LampList loadLamps(LampController controller) {
        synchronized (lampsRealm) {
            // Each load opens the realm and closes it on return, under the lock for that file.
            try (v realm = v.b(lampsRealm)) {
                return readLamps(controller, realm);
            }
        }
    }

    public AlarmList loadScenes(LampFactory factory) {
        synchronized (defaultScenesRealm) {
            try (v realm = v.b(defaultScenesRealm)) {
                return readScenes(factory, realm);
            }
        }
    }

    private static void refreshRealm(v realm) {
        realm.l();
    }

    public void refresh() {
        synchronized (lampsRealm) {
            try (v realm = v.b(lampsRealm)) {
                realm.b(RealmStorage::refreshRealm);
            }
        }
    }

    public void runRealmTask(RealmTask task) {
        // Not locked on lampsRealm, unlike loadLamps and refresh.
        try (v realm = v.b(lampsRealm)) {
            realm.a(task::execute);
        }
    }

    public void runRealmTransaction(RealmTransaction task) {
        // Unlike runRealmTask, the task gets the realm instance directly and is not wrapped in a
        // further call.
        try (v realm = v.b(lampsRealm)) {
            task.execute(realm);
        }
    }

    private static void executeOnLampRecord(AbstractLamp lamp, LampRealmTransaction task, v realm) {
        // The uuid field holds the lamp address, as written in addLampFromScan. A lamp with no
        // record is skipped without error.
        Lamp proxy = realm.a(Lamp.class)
                .a("uuid", lamp.getAddress())
                .b();
        if (proxy != null) {
            task.execute(realm, proxy);
        }
    }

    public void executeOnLamp(AbstractLamp lamp, LampRealmTransaction task) {
        try (v realm = v.b(lampsRealm)) {
            realm.a(realm1 -> executeOnLampRecord(lamp, task, realm1));
        }
    }

    public interface RealmTask {

        void execute(v realm);
    }

    public interface RealmTransaction {

        void execute(v realm);
    }

    public interface LampRealmTransaction {

        void execute(v realm, Lamp lamp);
    }

    public AlarmList loadSceneCatalog(LampFactory factory) {
        synchronized (sceneCatalogRealm) {
            try (v realm = v.b(sceneCatalogRealm)) {
                return readScenes(factory, realm);
            }
        }
    }

    public AlarmList loadDynamicPreviews(LampFactory factory) {
        synchronized (dynamicPreviewsRealm) {
            try (v realm = v.b(dynamicPreviewsRealm)) {
                return readScenes(factory, realm);
            }
        }
    }

    class SchemaMigration implements ab {
        /**
         * Each helper checks the current schema first, so running it twice, or on a file without
         * the class, changes nothing.
         */
        final void removeField(aj schema, String objClassName, String fieldName) {
            ag objSchema = schema.a(objClassName);
            if (objSchema != null && objSchema.d(fieldName)) {
                objSchema.a(fieldName);
            }
        }

        final void addField(aj schema, String objClassName, String fieldName, Class clz, i... modifiers) {
            ag objSchema = schema.a(objClassName);
            if (objSchema != null && !objSchema.d(fieldName)) {
                objSchema.a(fieldName, clz, modifiers);
            }
        }

        final void addLinkField(aj schema, String objClassName, String fieldName, String targetObjClassName) {
            ag objSchema = schema.a(objClassName);
            if (objSchema != null && !objSchema.d(fieldName)) {
                // The link is added only when the target class exists.
                ag objType = schema.a(targetObjClassName);
                if (objType != null) {
                    objSchema.a(fieldName, objType);
                }
            }
        }

        final void addLinkList(aj schema, String objClassName, String fieldName, String targetObjClassName) {
            ag objSchema = schema.a(objClassName);
            if (objSchema != null && !objSchema.d(fieldName)) {
                ag objType = schema.a(targetObjClassName);
                if (objType != null) {
                    objSchema.b(fieldName, objType);
                }
            }
        }

        final void setFieldNullable(aj schema, String objClassName, String fieldName, boolean isNullable) {
            ag objSchema = schema.a(objClassName);
            if (objSchema != null && objSchema.d(fieldName)) {
                // The flag is changed only when it differs from the requested state.
                if (isNullable && !objSchema.e(fieldName)) {
                    objSchema.a(fieldName, true);
                } else if (!isNullable && objSchema.e(fieldName)) {
                    objSchema.a(fieldName, false);
                }
            }
        }

        final void renameField(aj schema, String objClassName, String oldName, String newName) {
            ag objSchema = schema.a(objClassName);
            if (objSchema != null && objSchema.d(oldName)) {
                objSchema.a(oldName, newName);
            }
        }

        @Override
        public void a(g realm, long oldVersion, long newVersion) {
            // Steps are cumulative. A file at version 11 runs the steps below 12, 14, 15 and 16,
            // while a file at 16 runs none.
            aj schema = realm.k();

            // Migrate to version 8: SceneGroup was added
            if (oldVersion < 8) {
                addField(schema, "SceneGroup", "groupIdentifier", int.class, i.PRIMARY_KEY);
                addLinkField(schema, "SceneGroup", "master", "StoredScene");
                removeField(schema, "StoredScene", "linkGroup");
                addLinkList(schema, "StoredScene", "groups", "SceneGroup");
            }

            if (oldVersion < 9) {
                addField(schema, "LampStorageProxy", "modelId", String.class);
                addField(schema, "LampStorageProxy", "firmwareVersion", String.class);
            }

            if (oldVersion < 12) {
                // Renaming runs before the addField calls below, so for files that had modelId the
                // hardwareModelIdentifier addField finds the field and does nothing.
                renameField(schema, "LampStorageProxy", "modelId", "hardwareModelIdentifier");
                setFieldNullable(schema, "LampStorageProxy", "hardwareModelIdentifier", true);
                renameField(schema, "LampStorageProxy", "firmwareVersion", "lastKnownFirmwareVersion");
                setFieldNullable(schema, "LampStorageProxy", "lastKnownFirmwareVersion", true);
                addField(schema, "LampStorageProxy", "hardwareModelIdentifier", String.class, i.REQUIRED);
                addField(schema, "LampStorageProxy", "lastFirmwareUpdateCheck", Date.class, i.REQUIRED);
                addField(schema, "LampStorageProxy", "lastNotifiedFirmwareUpdate", String.class, i.REQUIRED);
                addField(schema, "LampStorageProxy", "firmwareInstanceId", Integer.class, i.REQUIRED);
                addField(schema, "LampStorageProxy", "serialNumber", String.class, i.REQUIRED);
                addField(schema, "LampStorageProxy", "hardwareRevision", String.class, i.REQUIRED);
            }

            if (oldVersion < 14) {
                // lastNotifiedFirmwareUpdate was added as REQUIRED in the step below 12. Here it
                // is only reset to non-nullable when it differs.
                setFieldNullable(schema, "LampStorageProxy", "lastNotifiedFirmwareUpdate", false);
                addField(schema, "LampStorageProxy", "lastNotifiedFirmwareURL", String.class);
            }

            if (oldVersion < 15) {
                addField(schema, "LampStorageProxy", "sceneSelectionPreview", Integer.class, i.REQUIRED);
                addField(schema, "LampStorageProxy", "isBlacklisted", Boolean.class, i.REQUIRED);
            }

            if (oldVersion < 16) {
                addField(schema, "LampStorageProxy", "remoteControl", Integer.class, i.REQUIRED);
            }
        }
    }
}
