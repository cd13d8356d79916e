package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.au;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm-stored preset. The constructor sets no defaults: data, thumbnail, name and both lists
 * start null, the numbers start at 0 and active starts false.
 */
public class Preset extends RealmObject implements au {
    public int position;
    public byte[] data;
    public byte[] thumbnail;
    public int brightness;
    public int duration;
    public boolean active;
    public String name;
    public RealmList<Timestamp> timestamps;
    public RealmList<PresetLink> links;

    public Preset(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int a() {
        return position;
    }

    @Override
    public byte[] p_() {
        return data;
    }

    @Override
    public byte[] b() {
        return thumbnail;
    }

    @Override
    public int f() {
        return brightness;
    }

    @Override
    public int g() {
        return duration;
    }

    @Override
    public boolean d() {
        return active;
    }

    @Override
    public String e() {
        return name;
    }

    @Override
    public RealmList h() {
        return timestamps;
    }

    @Override
    public RealmList i() {
        return links;
    }

    /**
     * Like Lamp.setPresets, this is outside the interface. Timestamps have no setter at all and
     * can only be assigned through the field.
     */
    public void setLinks(RealmList links) {
        this.links = links;
    }

    @Override
    public void a(int position) {
        this.position = position;
    }

    @Override
    public void b(byte[] data) {
        this.data = data;
    }

    @Override
    public void a(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void b(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void c(int duration) {
        this.duration = duration;
    }

    @Override
    public void a(boolean active) {
        this.active = active;
    }

    @Override
    public void a(String name) {
        this.name = name;
    }
}
