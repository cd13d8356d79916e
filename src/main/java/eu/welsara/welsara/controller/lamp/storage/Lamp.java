package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ao;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-stored lamp record. The constructor gives address, power, notes, owner and presets no
 * default, so they start as null or 0.
 */
public class Lamp extends RealmObject implements ao {

    public String address;
    public Date created;
    public Date lastUpdated;
    public int power;
    public int status;
    public int mode;
    public int brightness;
    public String name;
    public boolean enabled;
    public String description;
    public String group;
    public String label;
    public String location;
    public String room;
    public String notes;
    public String owner;
    public int version;
    public RealmList<Preset> presets;

    public Lamp() {
        // lets Realm set up the context of a managed instance
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults go through the setters, not the fields, so a subclass that overrides the
        // setters also gets them. The creation time is the moment of construction.
        a(new Date());
        b("New Lamp");
        a(0);
        c("");
        b(0);
        d("");
        e("");
        f("");
        g("");
        c(0);
        // Last update starts at the epoch, so any real update time compares as later.
        b(new Date(0));
        // A new record starts at version 1 and disabled.
        d(1);
        a(false);
    }

    @Override
    public String n_() {
        return name;
    }

    @Override
    public int o_() {
        return brightness;
    }

    @Override
    public Date b() {
        return created;
    }

    @Override
    public String a() {
        return address;
    }

    @Override
    public boolean q() {
        return enabled;
    }

    @Override
    public int p() {
        return version;
    }

    @Override
    public String e() {
        return description;
    }

    @Override
    public int l() {
        return mode;
    }

    @Override
    public String h() {
        return group;
    }

    @Override
    public String i() {
        return label;
    }

    @Override
    public String j() {
        return location;
    }

    @Override
    public String k() {
        return room;
    }

    @Override
    public String n() {
        return notes;
    }

    @Override
    public String o() {
        return owner;
    }

    @Override
    public RealmList g() {
        return presets;
    }

    /**
     * Not part of the interface. It replaces the whole list reference, not its contents.
     */
    public void setPresets(RealmList presets) {
        this.presets = presets;
    }

    @Override
    public Date m() {
        return lastUpdated;
    }

    @Override
    public int f() {
        return status;
    }


    @Override
    public int r() {
        return power;
    }

    @Override
    public void a(Date dateCreated) {
        this.created = dateCreated;
    }

    @Override
    public void b(String lampName) {
        this.name = lampName;
    }

    @Override
    public void c(String lampDescription) {
        this.description = lampDescription;
    }

    @Override
    public void a(int lampBrightness) {
        this.brightness = lampBrightness;
    }

    @Override
    public void d(String lampGroup) {
        this.group = lampGroup;
    }

    @Override
    public void e(String lampLabel) {
        this.label = lampLabel;
    }

    @Override
    public void f(String lampLocation) {
        this.location = lampLocation;
    }

    @Override
    public void g(String lampRoom) {
        this.room = lampRoom;
    }

    @Override
    public void h(String lampNotes) {
        this.notes = lampNotes;
    }

    @Override
    public void i(String lampOwner) {
        this.owner = lampOwner;
    }

    @Override
    public void b(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public void b(int lampStatus) {
        this.status = lampStatus;
    }

    @Override
    public void a(boolean active) {
        this.enabled = active;
    }

    @Override
    public void d(int lampVersion) {
        this.version = lampVersion;
    }

    @Override
    public void c(int lampMode) {
        this.mode = lampMode;
    }

    @Override
    public void e(int power) {
        this.power = power;
    }

    /**
     * Address has no interface setter and no default.
     */
    public void setAddress(String address) {
        this.address = address;
    }

}
