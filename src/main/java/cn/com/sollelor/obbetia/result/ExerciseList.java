/*
 * A Result subtype that describes exercise changes under a version string, with separate
 * ExercisesInfo lists for add, del and mod. Each setter stores the list it is given, without
 * copying it, and each list stays null until it is set.
 */
package cn.com.sollelor.obbetia.result;

import cn.com.sollelor.obbetia.db.bean.ExercisesInfo;

import java.util.List;

public class ExerciseList extends Result {
    /**
     * Kept as a raw String; nothing here parses or compares versions.
     */
    private String version;
    private List<ExercisesInfo> add;
    private List<ExercisesInfo> del;
    private List<ExercisesInfo> mod;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ExercisesInfo> getAdd() {
        return add;
    }

    public void setAdd(List<ExercisesInfo> add) {
        this.add = add;
    }

    public List<ExercisesInfo> getMod() {
        return mod;
    }

    public void setMod(List<ExercisesInfo> mod) {
        this.mod = mod;
    }

    public List<ExercisesInfo> getDel() {
        return del;
    }

    public void setDel(List<ExercisesInfo> del) {
        this.del = del;
    }
}
