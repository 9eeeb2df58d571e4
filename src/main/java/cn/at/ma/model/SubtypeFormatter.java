package cn.at.ma.model;

import cn.at.ma.data.ItemTypeStore;

/**
 * Names and describes the subtypes of one post type from ItemTypeStore, keyed by subtype id; a
 * key the type doesn't hold (or a type the store doesn't hold) gives empty text.
 */
public final class SubtypeFormatter {
    private String[] names = new String[0];
    private Integer[] ids = new Integer[0];
    private String[] descriptions = new String[0];

    public static SubtypeFormatter create(int typeId) {
        SubtypeFormatter formatter = new SubtypeFormatter();
        ItemTypeStore store = ItemTypeStore.getInstance();
        for (int i = 0; i < store.typeIds.length; i++) {
            if (store.typeIds[i] == typeId) {
                formatter.names = store.subtypeNames[i];
                formatter.ids = store.subtypeIds[i];
                formatter.descriptions = store.subtypeDescriptions[i];
            }
        }
        return formatter;
    }

    public String getName(String key) {
        int i = indexOf(key);
        return i < 0 ? "" : names[i];
    }

    public String getDescription(String key) {
        int i = indexOf(key);
        return i < 0 ? "" : descriptions[i];
    }

    private int indexOf(String key) {
        for (int i = 0; i < ids.length; i++) {
            if (String.valueOf(ids[i]).equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
