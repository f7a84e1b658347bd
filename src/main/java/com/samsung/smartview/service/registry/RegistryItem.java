package com.samsung.smartview.service.registry;

/**
 * Used by the {@link DefaultDeviceRegistry} to store the devices.
 * 
 * @param K
 *            The key (usually the device id)
 * @param I
 *            The item (usually a device)
 */
public class RegistryItem<K, I> {

    private final K key;

    private I item;

    RegistryItem(K theKey, I theItem) {
        key = theKey;
        item = theItem;
    }

    /**
     * Gets the item.
     * 
     * @return The item.
     */
    public I getItem() {
        return item;
    }

    /**
     * Determines whether the given object is equals to this.<br/>
     * It will be {@code true} if the key is equal, <b>regardless of the type
     * </b>.
     */
    @Override
    public boolean equals(Object obj) {
        // Identity counts as equal first, so an item with a null key still equals itself.
        boolean equal = true;
        if (this != obj) {
            if (!(obj instanceof RegistryItem<?, ?>)) {
                equal = false;
            } else {
                RegistryItem<K, I> that = (RegistryItem<K, I>) obj;
                // A null key never matches another instance, not even one whose key is also null.
                // The item is never compared, only the key.
                if (key != null) {
                    equal = key.equals(that.key);
                } else {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int result;
        if (key != null) {
            result = key.hashCode();
        } else {
            // Falls back to the identity hash so that a null-key item stays consistent with
            // equals.
            result = super.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RegistryItem: key='").append(key).append("', item='")
            .append(item).append("'");
        return sb.toString();
    }
}
