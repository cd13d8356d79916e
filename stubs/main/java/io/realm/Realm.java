/*
 * Stand-in for Realm Java's io.realm.Realm (its native library cannot load on a JVM or under
 * Robolectric). Each configuration is one file of the stand-in's own format (see Store) in the
 * app's files dir; a configuration with an assetFile starts from that asset. Every instance reads
 * the file when it opens and every transaction reads it again, applies its changes and writes the
 * file back, so what a transaction commits survives a restart of the app. Primary keys are the
 * fields marked with io.realm.annotations.PrimaryKey and are kept unique.
 */
package io.realm;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm implements Closeable {
    private static Context context;
    private static final Map<String, Object> locks = new HashMap<>();

    private final RealmConfiguration configuration;
    private Map<Class<?>, List<Object>> tables;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.tables = load();
    }

    public static synchronized void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    /**
     * Builds a new instance on every call, where Realm hands back the cached instance of the
     * calling thread for the same configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (context == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm(configuration);
    }

    private Object lock() {
        synchronized (locks) {
            return locks.computeIfAbsent(configuration.name, name -> new Object());
        }
    }

    private File file() {
        return new File(context.getFilesDir(), configuration.name);
    }

    private Map<Class<?>, List<Object>> load() {
        synchronized (lock()) {
            try (Reader reader = open()) {
                if (reader == null) return new LinkedHashMap<>();
                JsonObject stored = JsonParser.parseReader(reader).getAsJsonObject();
                long version = stored.get("schemaVersion").getAsLong();
                // A stored version newer than the configuration's loads as is, where Realm refuses
                // to open the file; the migrated data is written back only by the next
                // transaction, so until then each read runs the migration again, where Realm
                // migrates the file once.
                if (version < configuration.schemaVersion && configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(new RealmSchema(stored.getAsJsonObject("classes"))),
                            version, configuration.schemaVersion);
                }
                return Store.read(stored);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + configuration.name, e);
            }
        }
    }

    private Reader open() throws IOException {
        if (file().exists()) {
            return new InputStreamReader(new FileInputStream(file()), StandardCharsets.UTF_8);
        }
        if (configuration.assetFile != null) {
            InputStream asset = context.getAssets().open(configuration.assetFile);
            return new InputStreamReader(asset, StandardCharsets.UTF_8);
        }
        return null;
    }

    private void save() {
        File file = file();
        File temporary = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), StandardCharsets.UTF_8)) {
            writer.write(Store.write(tables, configuration.schemaVersion).toString());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + configuration.name, e);
        }
        if (!temporary.renameTo(file)) throw new IllegalStateException("Cannot write " + configuration.name);
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> table(Class<E> type) {
        if (inTransaction) tables = Store.reachable(tables);
        return (List<E>) tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    public <E> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, table(type));
    }

    public <E> E createObject(Class<E> type, Object primaryKeyValue) {
        requireTransaction();
        Field key = null;
        for (Field field : Store.fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
        }
        if (key == null) throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
        for (E existing : table(type)) {
            if (Objects.equals(Store.get(existing, key.getName()), primaryKeyValue)) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
        }
        E object = Store.instantiate(type);
        try {
            key.set(object, primaryKeyValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        table(type).add(object);
        return object;
    }

    void delete(Object object) {
        requireTransaction();
        List<Object> table = tables.get(object.getClass());
        if (table != null) table.removeIf(stored -> stored == object);
    }

    public void deleteAll() {
        requireTransaction();
        tables.clear();
    }

    private void requireTransaction() {
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    /** Runs the transaction on the stored data as it is now and writes the result; nothing is kept if it throws. */
    public void executeTransaction(Transaction transaction) {
        synchronized (lock()) {
            tables = load();
            inTransaction = true;
            try {
                transaction.execute(this);
                tables = Store.reachable(tables);
                save();
            } catch (RuntimeException e) {
                tables = load();
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    /** Completes before it returns: the stand-in has no background writer. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /**
     * Does nothing, unlike Realm, which releases the instance and throws IllegalStateException
     * when a closed instance is used.
     */
    @Override
    public void close() {
    }
}
