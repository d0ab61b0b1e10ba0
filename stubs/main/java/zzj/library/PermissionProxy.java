/*
 * Stand-in for the run-time permission library zzj.library (not served by a registry): the interface
 * that the generated <Target>$$PermissionProxy classes in the app implement.
 */
package zzj.library;

public interface PermissionProxy<T> {
    void granted(T target, int requestCode);

    void denied(T target, int requestCode);

    void rationale(T target, int requestCode);

    boolean needShowRationale(int requestCode);
}
