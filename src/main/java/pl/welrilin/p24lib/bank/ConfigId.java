package pl.welrilin.p24lib.bank;

import java.io.Serializable;

public class ConfigId implements Serializable {

    public String id;

    public static ConfigId fromInt(int id) {
        return new ConfigId(String.valueOf(id));
    }

    public static ConfigId fromString(String id) {
        return new ConfigId(id);
    }

    public ConfigId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConfigId configId = (ConfigId) o;

        return id != null ? id.equals(configId.id) : configId.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return id;
    }

}
