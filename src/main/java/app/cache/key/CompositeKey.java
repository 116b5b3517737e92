/*
 * Combines a source key and a signature key into one cache key that is equal only when both parts
 * are equal. Both parts feed the disk-cache digest, the source key first and then the signature,
 * so the order of the two parts changes the digest.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class CompositeKey implements Key {

    public final Key sourceKey;
    public final Key signature;

    public CompositeKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompositeKey && sourceKey.equals(((CompositeKey) o).sourceKey) && signature.equals(((CompositeKey) o).signature);
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 before adding makes swapped parts usually hash differently.
        return sourceKey.hashCode() * 31 + signature.hashCode();
    }

    @Override
    public String toString() {
        return "DataCacheKey{" +
                "sourceKey=" + sourceKey +
                ", signature=" + signature +
                '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
