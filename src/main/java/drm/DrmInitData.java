/*
 * Holds a schema type and an array of per-scheme DRM entries, each with a UUID, MIME type,
 * optional license URL and optional payload, and moves both through Android Parcels. Constructors
 * that take entries sort them with this class's compare before storing them. merge combines two
 * instances, keeping only entries that carry data, and withSchemaType relabels an instance without
 * copying its entries. Both classes compute their hash codes once and cache them in a field.
 */
package drm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class DrmInitData implements Comparator<DrmInitData.SchemeData>, Parcelable {
  public static final Creator<DrmInitData> CREATOR =
      new Creator<DrmInitData>() {
        @Override
        public DrmInitData createFromParcel(Parcel in) {
          return new DrmInitData(in);
        }

        @Override
        public DrmInitData[] newArray(int size) {
          return new DrmInitData[size];
        }
      };

  public static final class SchemeData implements Parcelable {
    public static final Parcelable.Creator<SchemeData> CREATOR = new Parcelable.Creator<SchemeData>() {
      @Override
      public SchemeData createFromParcel(Parcel in) {
        return new SchemeData(in);
      }

      @Override
      public SchemeData[] newArray(int size) {
        return new SchemeData[size];
      }
    };
    private final UUID uuid;
    public final String licenseUrl;
    public final byte[] data;
    public final boolean requiresSecureDecryption;
    /**
     * 0 means not yet computed; a hash that is itself 0 is recomputed on every call.
     */
    private int cachedHashCode;

    SchemeData(Parcel in) {
      // Fields are read in the order writeToParcel writes them: two UUID halves, license URL, MIME
      // type, payload, secure flag. Changing one side requires changing the other.
      uuid = new UUID(in.readLong(), in.readLong());
      licenseUrl = in.readString();
      mimeType = in.readString();
      data = in.createByteArray();
      requiresSecureDecryption = in.readByte() != 0;
    }

    public SchemeData(UUID uuid, String mimeType, byte[] data) {
      this(uuid, mimeType, data, false);
    }

    public SchemeData(UUID uuid, String mimeType, byte[] data, boolean requiresSecureDecryption) {
      this(uuid, null, mimeType, data, requiresSecureDecryption);
    }

    /**
     * uuid and mimeType must be non-null; licenseUrl and data may be null.
     */
    public SchemeData(UUID uuid, String licenseUrl, String mimeType, byte[] data,
                      boolean requiresSecureDecryption) {
      this.uuid = (UUID) Assertions.checkNotNull(uuid);
      this.licenseUrl = licenseUrl;
      this.mimeType = (String) Assertions.checkNotNull(mimeType);
      this.data = data;
      this.requiresSecureDecryption = requiresSecureDecryption;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public final String mimeType;

    public boolean hasData() {
      return data != null;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SchemeData)) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      SchemeData other = (SchemeData) obj;
      // requiresSecureDecryption takes no part in equals or hashCode, so entries that differ only
      // in that flag are equal.
      return Util.areEqual(licenseUrl, other.licenseUrl) && Util.areEqual(mimeType, other.mimeType)
          && Util.areEqual(uuid, other.uuid) && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
      if (cachedHashCode == 0) {
        int result = uuid.hashCode();
        result = 31 * result + (licenseUrl == null ? 0 : licenseUrl.hashCode());
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + Arrays.hashCode(data);
        cachedHashCode = result;
      }
      return cachedHashCode;
    }

    /**
     * Returns whether this entry has data, {@code other} has none, and this entry matches the
     * UUID of {@code other}.
     */
    public boolean canReplace(SchemeData other) {
      return hasData() && !other.hasData() && matchesUuid(other.uuid);
    }

    // True for an equal UUID, or when this entry carries the constant UUID, which matches any.
    public boolean matchesUuid(UUID uuid) {
      // The argument is dereferenced only when this entry's UUID is not UUID_NIL, so a null
      // argument throws in that case.
      return com.google.android.exoplayer2.C.UUID_NIL.equals(this.uuid) || uuid.equals(this.uuid);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(uuid.getMostSignificantBits());
      dest.writeLong(uuid.getLeastSignificantBits());
      dest.writeString(licenseUrl);
      dest.writeString(mimeType);
      dest.writeByteArray(data);
      dest.writeByte((byte) (requiresSecureDecryption ? 1 : 0));
    }
  }

  public final String schemaType;
  public final int schemeDataCount;
  // Lazily initialized hashcode.
  private int hashCache;
  private final SchemeData[] schemeDatas;

  DrmInitData(Parcel in) {
    this.schemaType = in.readString();
    // The array is taken as read, without sorting again; it was written from an instance whose
    // entries were sorted when it was built.
    this.schemeDatas = in.createTypedArray(SchemeData.CREATOR);
    this.schemeDataCount = schemeDatas.length;
  }

  public DrmInitData(String schemaType, List<SchemeData> schemeDatas) {
    // toArray yields a fresh array, so the in-place sort cannot touch the caller's list.
    this(schemaType, false, schemeDatas.toArray(new SchemeData[schemeDatas.size()]));
  }

  public DrmInitData(List<SchemeData> schemeDatas) {
    this(null, false, schemeDatas.toArray(new SchemeData[schemeDatas.size()]));
  }

  public DrmInitData(String schemaType, SchemeData... schemeDatas) {
    // A varargs array may belong to the caller, so it is cloned before being sorted in place.
    this(schemaType, true, schemeDatas);
  }

  public DrmInitData(SchemeData... schemeDatas) {
    this(null, schemeDatas);
  }

  private DrmInitData(String schemaType, boolean cloneSchemeDatas, SchemeData... schemeDatas) {
    this.schemaType = schemaType;
    if (cloneSchemeDatas) {
      schemeDatas = schemeDatas.clone();
    }
    // Entries are sorted in place by compare before being stored, so equals, which compares the
    // arrays element by element, sees them in that order rather than in the caller's.
    Arrays.sort(schemeDatas, this);
    this.schemeDatas = schemeDatas;
    this.schemeDataCount = schemeDatas.length;
  }

  /**
   * Combines the entries that have data from both instances. An entry of {@code newData} is
   * skipped when {@code mediaData} already has one with the same UUID.
   *
   * @return The combined instance, or null if no entry has data.
   */
  public static DrmInitData merge(DrmInitData mediaData, DrmInitData newData) {
    // Example: mediaData holds A with data and B without; newData holds A and C, both with data.
    // The result keeps mediaData's A and newData's C: B lacks data and newData's A repeats a UUID.
    ArrayList<SchemeData> result = new ArrayList<SchemeData>();
    String schemeType = null;
    if (mediaData != null) {
      schemeType = mediaData.schemaType;
      for (SchemeData data : mediaData.schemeDatas) {
        if (data.hasData()) {
          result.add(data);
        }
      }
    }
    if (newData != null) {
      if (schemeType == null) {
        schemeType = newData.schemaType;
      }
      // Only the first entries, up to this count, come from mediaData and are checked, so two
      // entries of newData with the same UUID are both kept.
      int index = result.size();
      for (SchemeData data : newData.schemeDatas) {
        if (data.hasData() && !containsUuid(result, index, data.uuid)) {
          result.add(data);
        }
      }
    }
    // The list constructor sorts the result, so the output order follows compare rather than input
    // order.
    return result.isEmpty() ? null : new DrmInitData(schemeType, result);
  }

  private static boolean containsUuid(ArrayList<SchemeData> schemeDatas, int limit, UUID uuid) {
    for (int i = 0; i < limit; i++) {
      if (schemeDatas.get(i).uuid.equals(uuid)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the {@link SchemeData} at a given index.
   */
  public SchemeData getSchemeData(int index) {
    // index must lie in 0 to schemeDataCount - 1; other values throw
    // ArrayIndexOutOfBoundsException.
    return schemeDatas[index];
  }

  /**
   * Returns this instance if {@code schemaType} is equal to its own, else a copy with
   * {@code schemaType}.
   */
  public DrmInitData withSchemaType(String schemaType) {
    return Util.areEqual(this.schemaType, schemaType) ? this
        : new DrmInitData(schemaType, false, schemeDatas);
  }

  @Override
  public int compare(SchemeData first, SchemeData second) {
    // A UUID_NIL first entry compares greater than a non-nil second and equal to another UUID_NIL;
    // every other pair uses UUID.compareTo.
    return com.google.android.exoplayer2.C.UUID_NIL.equals(first.uuid)
        ? (com.google.android.exoplayer2.C.UUID_NIL.equals(second.uuid) ? 0 : 1)
        : first.uuid.compareTo(second.uuid);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    DrmInitData other = (DrmInitData) obj;
    return Util.areEqual(schemaType, other.schemaType)
        && Arrays.equals(schemeDatas, other.schemeDatas);
  }

  @Override
  public int hashCode() {
    if (hashCache == 0) {
      int result = (schemaType == null ? 0 : schemaType.hashCode());
      result = 31 * result + Arrays.hashCode(schemeDatas);
      hashCache = result;
    }
    return hashCache;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.schemaType);
    // The Parcel constructor reads the schema type and then this typed array through
    // SchemeData.CREATOR, so both sides must keep this order.
    dest.writeTypedArray(schemeDatas, 0);
  }

}
