/*
 * Pairs the child's path with its name in two public, writable fields.
 */
package vault.model;

/**
 * A direct child of a vault folder.
 */
public class VaultEntry {
    public String path;
    public String name;

    public VaultEntry(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
