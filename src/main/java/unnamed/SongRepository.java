/*
 * Keeps song records in an SQLite "songs" table reached through a DatabaseHelper, and reads them
 * back as RingtoneItem lists for display and playback. The insert and query methods each get a
 * database from the helper, do one operation and close it again, so no connection is held between
 * calls. Queries filter on the category column and map each row to a display name plus an ".mp3"
 * file name. Seeding goes through insertSong once per song.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SongRepository {

    public DatabaseHelper dbHelper;
    /**
     * The order of these names fixes the cursor column indexes that getSongsByCategory reads: 1 is
     * name, 2 is category and 4 is showName, so reordering or inserting entries here breaks those
     * reads.
     */
    public String[] columns = {"id",
                                "name",
                                "category",
                                "favourite",
                                "showName"};

    /**
     * Only the helper is built here; each method opens its own database handle from it when
     * called.
     */
    public SongRepository(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * The id column is not set in the values, and the result is the row id from
     * SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    public long insertSong(Song song) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", song.getName());
        values.put("category", song.getCategory());
        values.put("favourite", song.getFavourite());
        values.put("showName", song.getShowName());
        long insert = db.insert("songs", null, values);
        // Closing after every insert means insertDefaultSongs opens and closes the database once
        // per song.
        db.close();
        return insert;
    }

    public ArrayList<RingtoneItem> getSongsByCategory(String category) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The category is bound through the "?" placeholder rather than joined into the SQL text,
        // so its value is passed as a parameter.
        String selection = columns[2] + "= ?";
        String[] selectionArgs = {category};
        Cursor cursor = db.query("songs", columns, selection, selectionArgs, null, null, null);
        ArrayList<RingtoneItem> songs = new ArrayList<>();
        // moveToFirst is false for an empty result, so a category with no rows gives an empty
        // list, never null.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                String showName = cursor.getString(4);
                // For a row named "garba" with show name "Garba", this yields the file name
                // "garba.mp3" paired with "Garba".
                String songName = cursor.getString(1) + ".mp3";
                RingtoneItem song = new RingtoneItem(showName, songName);
                songs.add(song);
            }while (cursor.moveToNext());
        }
        // The cursor is closed before the database it was read from.
        if (cursor != null) cursor.close();
        db.close();
        return songs;
    }

    public Integer deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause removes every row; the return value is the number of rows deleted.
        return db.delete("songs", null, null);
    }

    // Seeds the table with the bundled songs, all in category "1" and not marked favourite.
    public void insertDefaultSongs() {
        // Nothing checks for existing rows first, so each call appends the whole list again as new
        // rows.
        insertSong(new Song("aabumaamba","1","0", "Aabu Ma Amba"));
        insertSong(new Song("aajnochandaliyo","1","0","Aaj No Chandaliyo"));
        insertSong(new Song("aavrevarsad","1","0","Aav Re Varsad"));
        insertSong(new Song("amelala","1","0","Ame Lala"));
        insertSong(new Song("amplifier","1","0","Amplifier"));
        insertSong(new Song("athdayakarechhe","1","0","Athdaya Kare Chhe"));
        insertSong(new Song("bhajan","1","0","Bhajan"));
        insertSong(new Song("bhulijavuche","1","0","Bhuli Javu Che"));
        insertSong(new Song("chakkiben","1","0","Chakkiben"));
        insertSong(new Song("chatakikiremataki","1","0","Chataki Ki Re Mataki"));
        insertSong(new Song("chhelajire","1","0","Chhela Ji Re"));
        insertSong(new Song("dholeda","1","0","Dholeda"));
        insertSong(new Song("dhunlaagilove","1","0","Dhun Laagi Love"));
        insertSong(new Song("duho","1","0","Duho"));
        insertSong(new Song("garba","1","0","Garba"));
        insertSong(new Song("gujaratilala","1","0","Gujarati Lala"));
        insertSong(new Song("gujaratititanic","1","0","Gujarati Titanic"));
        insertSong(new Song("gujarati","1","0","Gujarati"));
        insertSong(new Song("jagremalanjag","1","0","Jagre Malan Jag"));
        insertSong(new Song("janamnipreet","1","0","Janam Ni Preet"));
        insertSong(new Song("kachhikeri","1","0","Kachhi Keri"));
        insertSong(new Song("kahidemanekahide","1","0","Kahi De Mane Kahi De"));
        insertSong(new Song("kankubhajan","1","0","Kan Ku Bhajan"));
        insertSong(new Song("keshaibamane","1","0","Ke Shaiba Mane"));
        insertSong(new Song("kolavari","1","0","Kolavari"));
        insertSong(new Song("latiyapadi","1","0","Latiya Padi"));
        insertSong(new Song("maasong","1","0","Maa Song"));
        insertSong(new Song("maaroyaar","1","0","Maaro Yaar"));
        insertSong(new Song("marakaka","1","0","Mara Kaka"));
        insertSong(new Song("maramandanameet","1","0","Mara Manda Na Meet"));
        insertSong(new Song("marilaadkire","1","0","Mari Laadki Re"));
        insertSong(new Song("marumanmohigayu","1","0","Maru Man Mohi Gayu"));
        insertSong(new Song("mojma","1","0","Moj Ma"));
        insertSong(new Song("moralina","1","0","Morali Na"));
        insertSong(new Song("nayannebandhrakhine","1","0","Nayan Ne Bandh Rakhi Ne"));
        insertSong(new Song("orangrashiyakyarami","1","0","O Rang Rashiya Kya Rami"));
        insertSong(new Song("odhaniodhuodhu","1","0","Odhani Odhu Odhu"));
        insertSong(new Song("pankhidatuudijaje","1","0","Pankhida Tu Udi Jaje"));
        insertSong(new Song("rangnichudi","1","0","Rang Ni Chudi"));
        insertSong(new Song("rekanhaa","1","0","Re Kanhaa"));
        insertSong(new Song("sad","1","0","Sad"));
        insertSong(new Song("saiba","1","0","Saiba"));
        insertSong(new Song("sanedo","1","0","Sanedo"));
        insertSong(new Song("sathtu","1","0","Sath Tu"));
        insertSong(new Song("sayabo","1","0","Sayabo"));
        insertSong(new Song("sitaram","1","0","Sita Ram"));
        insertSong(new Song("sutazarna","1","0","Suta Zarna"));
        insertSong(new Song("taranamnichundadi","1","0","Tara Namni Chundadi"));
        insertSong(new Song("tararoopni","1","0","Tara Roop Ni"));
        insertSong(new Song("uchitalavdi","1","0","Uchi Talavdi"));
        insertSong(new Song("unchitalavadine","1","0","Unchi Talavadi Ne"));
        insertSong(new Song("vaadaldivarsire","1","0","Vaadaldi Varsi Re"));
        insertSong(new Song("vhalamaavo","1","0","Vhalam Aavo"));
    }
}
