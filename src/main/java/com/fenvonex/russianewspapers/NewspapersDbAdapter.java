/*
 * Keeps the app's newspaper list in one SQLite table and serves it two ways: app code builds an
 * adapter with a Context and calls open(), and the same class also acts as a ContentProvider whose
 * insert, update and delete reuse the adapter's helper methods. The nested helper creates the
 * table from a built-in seed list. On each version bump it rebuilds the app-supplied rows and
 * carries over each row's counter, position and flags. Removing an app-supplied entry only sets
 * its deleted flag, while a user-added row is deleted outright. The instance field database is
 * shared state read by every query and edit method, so open() or a provider entry point must
 * assign it before those methods run.
 */
package com.fenvonex.russianewspapers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Works as a ContentProvider and as a plain adapter object; both roles share the same dbHelper and
 * database fields.
 */
@SuppressLint({"ParserError", "ParserError"})
public class NewspapersDbAdapter extends ContentProvider {

	public static final Uri contentUri = Uri.parse("content://com.fenvonex.russianewspapers.NewspaperProvider");
	// Changes made through reorderNewspaper and importNewspapers are announced on this URI, and
	// importNewspapers also passes it to the provider's insert and update.
	public static final Uri databaseUri = Uri.withAppendedPath(contentUri,"newspapersdata.db");
	private static final UriMatcher uriMatcher;
	  public static final String[] columns = {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"};
	  // The one table every statement in this class reads or writes.
	  private static final String TABLE = "newspapers";

	  
	    // Owns creation and upgrade of the table and the routines that rewrite newspaper_order
	    // over all rows; callers pass in the database to act on.
	    private static class DatabaseHelper extends SQLiteOpenHelper {
	    	
	    	/**
	    	 * Each row is key, display name, mobile URL, web URL and type, in that order, as
	    	 * restoreNewspapers reads them by index. The key is what matches a seed row to its
	    	 * stored row across upgrades, so changing a key loses that row's counter, position and
	    	 * flags.
	    	 */
	    	public final String[][] newspaperData = 
	    		{
	    			
	    			{"3dnews","3DNews","https://3dnews.ru","https://3dnews.ru","tech"},
					{"4pda","4PDA","https://4pda.to","https://4pda.to","tech"},
					{"akket","Akket","https://akket.com","https://akket.com","tech"},
					{"argumentyifakty","Аргументы и факты","http://www.aif.ru","http://www.aif.ru","news"},
					{"bloknot","Блокнот","http://bloknot.ru","http://bloknot.ru","news"},
					{"bfm","BFM","https://www.bfm.ru","https://www.bfm.ru","news"},
					{"bryansktoday","Брянск Today","https://bryansktoday.ru","https://bryansktoday.ru","news"},
					{"business-gazeta","БИЗНЕС Online","https://m.business-gazeta.ru","https://m.business-gazeta.ru","news"},
					{"championat","Чемпионат","https://m.championat.com/","https://www.championat.com/","sport"},
					{"chelnyizvest","Челнинские известия","http://chelny-izvest.ru","http://chelny-izvest.ru","news"},
					{"delovoypetersburg","Деловой Петербург","https://m.dp.ru/","https://www.dp.ru/","news"},
					{"e1ru","Екатеринбург Онлайн","https://www.e1.ru","https://www.e1.ru","news"},
					{"fishki","Фишки.нет","https://m.fishki.net","https://fishki.net","news"},
					{"fontanka","Фонтанка","https://m.fontanka.ru","https://www.fontanka.ru/","news"},
					{"forbes","Forbes","https://www.forbes.ru","https://www.forbes.ru","news"},
					{"gazeta","Газета.Ru","https://m.gazeta.ru","https://www.gazeta.ru","news"},
					{"gismeteo","Gismeteo","https://m.gismeteo.ru/","https://www.gismeteo.ru/","news"},
					{"habr","Хабр","https://habr.com","https://habr.com","tech"},
					{"inopressa","InoPressa","https://www.inopressa.ru","https://www.inopressa.ru","news"},
					{"interfax","Интерфакс","https://www.interfax.ru","https://www.interfax.ru","news"},
					{"izvestia","Известия","https://iz.ru","https://iz.ru","news"},
					{"kinopoisk","КиноПоиск","https://www.kinopoisk.ru","https://www.kinopoisk.ru","news"},
					{"komsomolskayapravda","Комсомольская правда","https://m.kp.ru","https://www.kp.ru","news"},
					{"korrespondent","Корреспондент","https://korrespondent.net","https://korrespondent.net","news"},
					{"kp40","Калужский перекресток","https://www.kp40.ru","https://www.kp40.ru","news"},
					{"lenta","Лента","https://m.lenta.ru","https://lenta.ru","news"},
					{"lifenewsru","Life News","https://life.ru","https://life.ru","news"},
					{"newsmailru","Новости Mail.Ru","https://news.mail.ru","https://news.mail.ru","news"},
					{"mediametrics","Медиаметрикс","https://mediametrics.ru","https://mediametrics.ru","news"},
					{"meduza","Meduza","https://meduza.io","https://meduza.io","news"},
					{"moscownews","Московские новости","http://www.mn.ru","http://www.mn.ru/","news"},
					{"moscowtimes","Moscow Times","https://www.themoscowtimes.com","https://www.themoscowtimes.com","news"},
					{"mkru","Московский комсомолец","https://www.mk.ru","https://www.mk.ru","news"},
					{"mospravda","Московская правда","http://mospravda.ru","http://mospravda.ru","news"},
					{"echomskru","Эхо Москвы","https://echo.msk.ru","https://echo.msk.ru","news"},
					{"newsru","NEWSru","https://m.newsru.com/","https://www.newsru.com/","news"},
					{"newtimesru","Новое Время","https://nv.ua","https://nv.ua","news"},
					{"novayagazetaru","Новая газета","https://www.novayagazeta.ru","https://www.novayagazeta.ru","news"},
					{"pikabu","Pikabu","https://pikabu.ru","https://pikabu.ru","news"},
					{"playgroundru","Игровая площадка","https://www.playground.ru","https://www.playground.ru","tech"},
					{"politpuzzle","Politpuzzle","https://politpuzzle.ru","https://politpuzzle.ru","news"},
					{"politobzor","Политическое обозрение","https://politobzor.net","https://politobzor.net","news"},
					{"pravda","Правда","https://www.pravda.ru","https://www.pravda.ru","news"},
					{"rianovosti","РИА Новости","https://ria.ru","https://ria.ru","news"},
					{"rambler","Рамблер","https://www.rambler.ru","https://www.rambler.ru","news"},
					{"regnum","Regnum","https://regnum.ru","https://regnum.ru","news"},
					{"rbcрбк","РБК","https://www.rbc.ru","https://www.rbc.ru","news"},
					{"republic","Republic","https://republic.ru","https://republic.ru","news"},
					{"rnsonline","Rambler","https://m.rns.online","https://rns.online","news"},
					{"rossiyskayagazeta","Российская газета","https://rg.ru","https://rg.ru","news"},
					{"rp5ru","RP5","https://rp5.ru","https://rp5.ru","news"},
					{"rusnext","Rusnext","https://rusnext.ru","https://rusnext.ru","news"},
					{"russiatoday","Russia Today","https://www.rt.com","https://www.rt.com","news"},
					{"russianrt","Россия сегодня","https://russian.rt.com","https://russian.rt.com","news"},
					{"rusvesna","Русская весна","https://rusvesna.su","https://rusvesna.su","news"},
					{"smi2ru","СМИ2","https://smi2.ru","https://smi2.ru","news"},
					{"sportexpress","Спорт-Экспресс","https://m.sport-express.ru","https://www.sport-express.ru","sport"},
					{"sports","Sports.ru","https://m.sports.ru/","https://www.sports.ru/","sport"},
					{"sportbox","Sportbox","https://news.sportbox.ru/","https://news.sportbox.ru/","sport"},
					{"sovsportru","Советский спорт","https://m.sovsport.ru/","https://www.sovsport.ru","sport"},
					{"svpressa","свободная пресса","https://svpressa.ru","https://svpressa.ru","news"},
					{"tassru","ТАСС","https://tass.ru","https://tass.ru","news"},
					{"topwarru","Военное обозрение","https://topwar.ru","https://topwar.ru","news"},
					{"trud","Труд","http://www.trud.ru","http://www.trud.ru","news"},
					{"tutby","Tut.By","https://www.tut.by","https://www.tut.by","news"},
					{"vedomosti","Ведомости","https://m.vedomosti.ru","https://www.vedomosti.ru","news"},
					{"vestiru","Вести","https://www.vesti.ru","https://www.vesti.ru","news"},
					{"vokrugsveta","Вокруг света","http://www.vokrugsveta.ru","http://www.vokrugsveta.ru","news"},
					{"vzru","ВЗГЛЯД","https://m.vz.ru","https://vz.ru","news"},
					{"woman","Woman","http://www.woman.ru","http://www.woman.ru","news"},
					{"yandex","Яндекс","https://news.yandex.ru","https://news.yandex.ru","news"},
	    			{"businessmagazineru","Бизнес журнал","http://business-magazine.online","http://business-magazine.online","news"},
	    			{"inosmiru","ИноСМИ","https://inosmi.ru","https://inosmi.ru","news"},
	    			{"kommersantru","Коммерсант","https://www.kommersant.ru","https://www.kommersant.ru/","news"},
	    			{"computerra","Компьюлента","https://www.computerra.ru","https://www.computerra.ru","tech"},
	    			{"cosmoru","Космополитен","https://www.cosmo.ru","https://www.cosmo.ru","news"},
	    			{"ngru","Независимая газета","http://www.ng.ru","http://www.ng.ru","news"},
	    			{"utroru","Утро","https://utro.ru","https://utro.ru","news"},
	    			{"expertru","Эксперт","https://expert.ru","https://expert.ru","news"},
	    			{"zavtra","Завтра","http://zavtra.ru","http://zavtra.ru","news"},
	    			{"zrru","За рулем","https://m.zr.ru","https://m.zr.ru","news"}
	    		};
	    	
	        /**
	         * Raising this number makes onUpgrade run on existing installs, and that is the only
	         * path by which edits to newspaperData reach a database that already exists.
	         */
	        private static final int VERSION = 59;
	        
	        /**
	         * Writes one row with every column supplied by the caller and returns the row id from
	         * SQLiteDatabase.insert, which is -1 when the insert fails.
	         */
	        public static long insertNewspaper(SQLiteDatabase db,String key, String name, String url, String web_url,String newspaper_type,String addedby,int counter,int order,int fav,int del_flag) {
	        	 key = escapeQuotes(key);
	        	ContentValues initialValues = new ContentValues();
	            initialValues.put("newspaper_key", key);
	            initialValues.put("newspaper_name", name);
	            initialValues.put("newspaper_url", url);
	            initialValues.put("newspaper_web_url", web_url);
	            initialValues.put("newspaper_type", newspaper_type);
	            initialValues.put("newspaper_addedby", addedby);
	            initialValues.put("counter", counter);
	            initialValues.put("newspaper_order", order);
	            initialValues.put("newspaper_is_favorite", fav);
	            initialValues.put("newspaper_is_deleted", del_flag);
	            return db.insert(TABLE, null, initialValues);
	        }

	        public static String escapeQuotes(String key){
	        	key = key.replace("'", "'");
	        	return key;
	        }
	        
	        /**
	         * Reads the stored position of one key; decrementOrdersAbove relies on it, so the
	         * key's row must still exist when this runs.
	         */
	        private int getOrder(SQLiteDatabase db,String newspaper) {
	        	long order = DatabaseUtils.longForQuery(db, "SELECT newspaper_order FROM newspapers WHERE newspaper_key = ?", new String[] {newspaper});
	        	return longToInt(order);
	        }
	        
	        /**
	         * Gives every row, deleted ones included, the positions 1, 2, 3… in case-insensitive
	         * name order. For example, names "b", "A", "c" end up with A=1, b=2, c=3.
	         */
	        public void renumberByName(SQLiteDatabase db) {
	            Cursor cursor = db.query(TABLE, new String[] {"_id","newspaper_key","newspaper_order"}, null, null, null,null, "newspaper_name COLLATE NOCASE");
	            if (cursor.moveToFirst()) {
	            	int i = 1;
	            	do {
	            		// Rows are matched by key rather than _id, so two rows sharing a key would
	            		// both receive the later number.
	            		db.execSQL("UPDATE newspapers SET newspaper_order="+i+" WHERE newspaper_key=? ", new Object[] {cursor.getString(1)});            		
	            		i++;
	            	} while (cursor.moveToNext());
	            }
	            cursor.close();
	        	return;
	        }

	        /**
	         * Adds one to every position greater than pos. The callers pass 0, which pushes every
	         * row with a positive position down one place and leaves position 1 free for the row
	         * about to be written there.
	         */
	        public void shiftOrdersAbove(SQLiteDatabase db,int pos){
	        	db.execSQL("UPDATE newspapers SET newspaper_order=newspaper_order+1 WHERE newspaper_order>"+pos);
	        	return;		        	
	        }
	        
	        /**
	         * Closes the gap a removed key leaves behind by pulling every later position up one.
	         * It must run while the key's row is still present, because the key's own position is
	         * looked up inside.
	         */
	        public void decrementOrdersAbove(SQLiteDatabase db,String key){
	        	db.execSQL("UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>"+getOrder(db,key));
	        	return;		        	
	        }
	        
	        /**
	         * Inserts one row per seed entry, taking counter, position and flags from the maps
	         * when the key was present before and defaults otherwise. onCreate passes all nulls,
	         * so every entry gets defaults there.
	         */
	        public void restoreNewspapers(SQLiteDatabase db,Map<String, Integer> current_counters, Map<String, Integer> current_orders, Map<String, Integer> current_del_flags, Map<String, Integer> current_fav_flags) {

	        	String key,name,url,web_url,newspaper_type,addedby;
	        	int counter=0,order=0,fav=0,del_flag=0;
	        	try {
	                for (int i = 0; i< newspaperData.length;i++){
		        		key = newspaperData[i][0];
		        		name = newspaperData[i][1];
		        		url = newspaperData[i][2];
		        		web_url = newspaperData[i][3];
		        		newspaper_type = newspaperData[i][4];
		        		// Only current_counters is checked for the key; the other three maps are
		        		// read on the assumption that they were filled together, as onUpgrade
		        		// does.
		        		if (current_counters!=null && current_counters.get(key)!=null) {
		        			counter = current_counters.get(key);
		        			order = current_orders.get(key);
		        			fav = current_fav_flags.get(key);
		        			del_flag = current_del_flags.get(key);
			            } else {
		        			counter = 0; fav = 0; del_flag = 0;
		        			// 9999 puts entries that are new to this database after every
		        			// carried-over row, until renumberByOrder or renumberByName turns it
		        			// into a real position.
		        			order = 9999;
			            }
		        		Log.d("NewspapersDbAdapter", "bulkInsert: " + key + "|" + name + "|" + url + "|" + web_url + "|" + newspaper_type + "|app|" + counter + "|" + fav + "|" + del_flag);
		        		// "sondakika" is skipped on Android 4.2.1
		        		boolean ignore = false;
		        		if (Build.VERSION.RELEASE.equals("4.2.1")) {
		        			if (key.equals("sondakika")) {
		        				ignore = true;
		        			}
		        		}
	        			// The try wraps the whole loop, so an exception on one entry skips that
	        			// entry and every entry after it.
	        			if (!ignore) insertNewspaper(db, key, name, url, web_url, newspaper_type, "app", counter , order, fav , del_flag);	        			
			        }
	            } catch (Exception e) {
	            	// Errors are only printed, so the caller carries on with whatever rows were
	            	// inserted.
	            	e.printStackTrace();
	            }
	        	return;
	        }

	        /**
	         * Rewrites positions as 1..n in the current position order, with name as the
	         * tie-break. After an upgrade, carried-over rows keep their relative order and the
	         * 9999 newcomers follow alphabetically; for example, positions 2, 5, 9999, 9999 become
	         * 1, 2, 3, 4.
	         */
	        public void renumberByOrder(SQLiteDatabase db) {
	            Cursor cursor = db.query(TABLE, new String[] {"_id","newspaper_key","newspaper_order"}, null, null, null,null, "newspaper_order, newspaper_name COLLATE NOCASE");
	            if (cursor.moveToFirst()) {
	            	int i = 1;
	            	do {
	            		db.execSQL("UPDATE newspapers SET newspaper_order="+i+" WHERE newspaper_key=? ", new Object[] {cursor.getString(1)});            		
	            		i++;
	            	} while (cursor.moveToNext());
	            }
	            cursor.close();
	        	return;
	        }
	        
	        DatabaseHelper(Context context) {
	        	
	            // The file name and VERSION given here decide when onCreate and onUpgrade run.
	            super(context, "newspapersdata.db", null, VERSION);

	        }

	        @Override
	        public void onOpen (SQLiteDatabase db){
	        	super.onOpen(db);
	        	return;
	        }
	        
	        /**
	         * Creates the table, fills it from the seed list with default values, and then
	         * replaces the shared 9999 placeholder with alphabetical positions. Every seed entry
	         * starts as not favourite, not deleted and with a zero counter.
	         */
	        @Override
		    public void onCreate(SQLiteDatabase db) {
		        Log.d("NewspapersDbAdapter", "onCreate: create table " + TABLE + " (_id integer primary key autoincrement, newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, newspaper_web_url text not null, newspaper_type text not null, newspaper_is_favorite integer, newspaper_is_deleted integer, newspaper_order integer, newspaper_addedby text not null, counter INTEGER);"+", version:"+db.getVersion());
		        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, newspaper_web_url text not null, newspaper_type text not null, newspaper_is_favorite integer, newspaper_is_deleted integer, newspaper_order integer, newspaper_addedby text not null, counter INTEGER);");   
		        restoreNewspapers(db,null,null,null,null);
		        renumberByName(db);
		        return;
		    }
	
		    /**
		     * Applies the column changes step by step, then rebuilds every app-supplied row from
		     * the seed list while keeping its saved state. User-added rows are not touched apart
		     * from the column changes.
		     */
		    @Override
		    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		        Log.d("NewspapersDbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion
		                + ", which will destroy all old data");
		        
		        // The version checks are separate ifs rather than else-ifs, so a very old database
		        // passes through every step in turn; for example, version 7 runs the blocks for 7,
		        // 8 and 9.
		        if (oldVersion<=7) {
		        	db.execSQL("ALTER TABLE "+TABLE+" ADD newspaper_is_favorite integer");
		        	db.execSQL("ALTER TABLE "+TABLE+" ADD newspaper_web_url text");
		        	db.execSQL("ALTER TABLE "+TABLE+" ADD newspaper_is_deleted integer");
		        	db.execSQL("UPDATE "+TABLE+" SET newspaper_web_url = newspaper_url");
		        	// Columns added by ALTER start out NULL, so user rows get explicit favourite
		        	// and deleted values here.
		        	db.execSQL("UPDATE "+TABLE+" SET newspaper_is_favorite=1, newspaper_is_deleted=0 WHERE newspaper_addedby='user'");
		        }
		        if (oldVersion<=8) {
		        	db.execSQL("ALTER TABLE "+TABLE+" ADD newspaper_order integer");
		        }
		        if (oldVersion<=9) {
		        	// Inside this SQL the double-quoted apostrophe is read as a string literal, so
		        	// apostrophes in keys and names become backticks.
		        	db.execSQL("UPDATE "+TABLE+" SET newspaper_key = REPLACE(newspaper_key,\"'\",'`')");
		        	db.execSQL("UPDATE "+TABLE+" SET newspaper_name = REPLACE(newspaper_name,\"'\",'`')");
		        }
		        		        	
		    	// These four maps hold, per key, the state of each app-supplied row before the
		    	// rows are dropped; restoreNewspapers reads them back by key.
		    	Map<String, Integer> current_counters = new HashMap<String, Integer>();
		    	Map<String, Integer> current_orders = new HashMap<String, Integer>();
		    	Map<String, Integer> current_del_flags = new HashMap<String, Integer>();
		    	Map<String, Integer> current_fav_flags = new HashMap<String, Integer>();
		        
		        String key;
		        int counter,order,fav,del_flag;
		    	// Only rows with addedby 'app' are snapshotted, and the same filter is used by the
		    	// DELETE below, so user rows stay out of both.
		    	Cursor c = db.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_type","newspaper_is_favorite","newspaper_addedby","counter","newspaper_is_deleted","newspaper_order"}, "newspaper_addedby='app'", null, null,null, null);
			    if (c.moveToFirst()) {
			        do {
			        	key = c.getString(1);
			            counter = c.getInt(7);
			            order = c.getInt(9);
			            del_flag = c.getInt(8);
			            fav = c.getInt(5);
			            // Favourite flags saved before version 20 are discarded, so those
			            // databases restart with no app-supplied favourites.
			            if (oldVersion<=19) fav = 0;
			            current_counters.put(key, counter);
			            current_orders.put(key, order);
			            current_del_flags.put(key, del_flag);
			            current_fav_flags.put(key, fav);
			        } while (c.moveToNext());
			    }
			    c.close();
			    // App rows whose key is no longer in newspaperData are deleted here and not
			    // re-created by the restore.
			    db.execSQL("DELETE FROM "+TABLE+" WHERE newspaper_addedby='app'");
			    restoreNewspapers(db, current_counters,current_orders, current_del_flags,current_fav_flags);
		        // Turns the restored positions, which may contain gaps and 9999 entries, back into
		        // a run starting at 1.
		        renumberByOrder(db);        
		        return;
		    }
	    }
	    
	    /**
	     * Change a long to an int. Throw exception if overflow.
	     * @param l a long integer.
	     * @return i an integer which == l.
	     */
	    public static int longToInt(long l) {
	        int i = (int) l;
	        // The cast keeps only the low 32 bits, so a round trip that differs shows overflow;
	        // for example, 2147483648 casts to -2147483648 and throws.
	        if ((long) i != l) {
	            throw new IllegalArgumentException(
	                l + " cannot be cast to int without changing its value."
	            );
	        }
	        return i;
	    }

	    
	    // Favourites that are not deleted, sorted by name without regard to case. All query
	    // methods return the same nine columns in the same order.
	    public Cursor queryFavoritesByName() {
	    	return database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_favorite=? AND newspaper_is_deleted!=?", new String[] {"1","1"}, null,null, "newspaper_name COLLATE NOCASE");
	    }

	    // Most-opened first; rows with equal counters are sorted by name.
	    public Cursor queryFavoritesByUsage() {
	    	return database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_favorite=? AND newspaper_is_deleted!=?", new String[] {"1","1"}, null,null, "counter DESC, newspaper_name");
	    }

	    // Manual position order; newspaper_order holds integers, so the rows sort numerically.
	    public Cursor queryFavoritesByOrder() {
	    	return database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_favorite=? AND newspaper_is_deleted!=?", new String[] {"1","1"}, null,null, "newspaper_order COLLATE NOCASE");
	    }
	    
	    // The queries without the favourites prefix list every non-deleted row, favourite or not.
	    public Cursor queryByName() {
	    	return database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_deleted!=?", new String[] {"1"}, null,null, "newspaper_name COLLATE NOCASE");
	    }  

	    public Cursor queryByUsage() {
	    	return database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_deleted!=?", new String[] {"1"}, null,null, "counter DESC, newspaper_name");
	    }

	    public Cursor queryByOrder() {
	    	return database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_deleted!=?", new String[] {"1"}, null,null, "newspaper_order COLLATE NOCASE");
	    }  
	    
	    // Chooses the filter from newspaperType and the sort from the shared setting
	    // Newspaper.orderBy. "all" and "favorites" have their own queries; any other value is
	    // taken as a newspaper_type to match exactly.
	    public Cursor queryNewspapers(String newspaperType) {
	    	Cursor c;
	    	// In every branch an orderBy value other than "az", "usage" or "manual" falls back to
	    	// the manual order.
	    	if (newspaperType.equals("all")) {
		    	if (Newspaper.orderBy.equals("az")) {
		    		c = queryByName();
		    	} else if (Newspaper.orderBy.equals("usage")) {
		    		c = queryByUsage();
		    	} else if (Newspaper.orderBy.equals("manual")) {
		    		c = queryByOrder();
		    	} else {
		    		c = queryByOrder();
		    	}
	    	} else if (newspaperType.equals("favorites")) {
		    	if (Newspaper.orderBy.equals("az")) {
		    		c = queryFavoritesByName();
		    	} else if (Newspaper.orderBy.equals("usage")) {
		    		c = queryFavoritesByUsage();
		    	} else if (Newspaper.orderBy.equals("manual")) {
		    		c = queryFavoritesByOrder();
		    	} else {
		    		c = queryFavoritesByOrder();
		    	}
	    	} else {
	    		// In the per-type branch, name also breaks ties in the usage and manual sorts,
	    		// which the "all" and "favorites" queries do not add for the manual sort.
	    		String orderBy;
		    	if (Newspaper.orderBy.equals("az")) {
		    		orderBy = "newspaper_name COLLATE NOCASE";
		    	} else if (Newspaper.orderBy.equals("usage")) {
		    		orderBy = "counter DESC, newspaper_name COLLATE NOCASE";
		    	} else if (Newspaper.orderBy.equals("manual")) {
		    		orderBy = "newspaper_order, newspaper_name COLLATE NOCASE";
		    	} else {
		    		orderBy = "newspaper_order, newspaper_name COLLATE NOCASE";
		    	}
	    		// Deleted rows stay hidden here too, and an unknown type simply yields an empty
	    		// cursor.
	    		c = database.query(TABLE, new String[] {"_id","newspaper_key","newspaper_name","newspaper_url","newspaper_web_url","newspaper_type","counter","newspaper_is_favorite","newspaper_order"}, "newspaper_is_deleted!=? AND newspaper_type=?", new String[] {"1", newspaperType}, null,null, orderBy);
	    	}
	    	return c;
	    }

	    // Created by open() or by the provider's onCreate.
	    private DatabaseHelper dbHelper;
	    // Shared by every method below; the provider entry points assign it before they call
	    // helper methods that read it.
	    private SQLiteDatabase database;
	    // Only set by the Context constructor, and open() uses it to build the helper.
	    private Context context;
	    
	    // No-argument form used when the class runs as a provider; the context then comes from
	    // getContext().
	    public NewspapersDbAdapter() {
	    	
	    }
	    
	    // The adapter built this way has no database until open() is called.
	    public NewspapersDbAdapter(Context c) {
	        this.context = c;

	    }
	    
	    // Returns this so a caller can construct, open and query in one expression.
	    public NewspapersDbAdapter open() {
	        dbHelper = new DatabaseHelper(context);
	        database = dbHelper.getWritableDatabase();
	        return this;
	    }
	    
	    // Stores 1 for true and 0 for false, the same values the favourite queries compare
	    // against.
	    public final void setFavorite(String key, boolean yes) {	    	
	    	key = escapeKey(key);
	    	int value =0;
	    	if (yes) {
	    		value = 1;
	    	}
	    	database.execSQL("UPDATE "+TABLE+" SET newspaper_is_favorite="+value+" WHERE newspaper_key=? ", new Object[] {key});
	    	return;
	    }
	    

	    private int getMaxOrder(){
	    	// The maximum covers every row, deleted ones included, so it can be larger than the
	    	// number of visible rows.
	    	int order = longToInt(database.compileStatement("SELECT max(newspaper_order) FROM newspapers").simpleQueryForLong());
	    	return order;
	    }
	    
	    // Moves the item at draggedPos to droppedPos in the manual order.
	    public boolean reorderNewspaper (Context c,int draggedPos, int droppedPos) {
	    	// Each step below runs only if the step before changed at least one row. If a later
	    	// step changes nothing, the earlier ones are already applied, and the method returns
	    	// false with no notification.
	    	boolean success = false;
	    	SQLiteStatement statement;
	    	int maxItem = getMaxOrder();
	    	// Moving up the list: open a slot at droppedPos, put the dragged row into it, then
	    	// close the gap it left. For positions 1..5 with 4 dragged to 2, the first update
	    	// gives 1,3,4,5,6, the dragged row (now at 5) is set to 2, and positions from 5 up
	    	// drop by one.
	    	if (draggedPos>droppedPos) {
	    		statement = database.compileStatement("UPDATE newspapers SET newspaper_order=(newspaper_order+1) WHERE newspaper_order>="+droppedPos);
	    		if (statement.executeUpdateDelete()>=1) {
	    			// After the first shift the dragged row sits at draggedPos+1, which is why
	    			// that is the value matched here.
	    			statement = database.compileStatement("UPDATE newspapers SET newspaper_order="+droppedPos+" WHERE newspaper_order="+(draggedPos+1)+" ");
	    			if (statement.executeUpdateDelete()>=1) {
	    				statement = database.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>="+(draggedPos+1));
	    				if (statement.executeUpdateDelete()>=1) {
	    					success=true;
	    				}
	    			}
	    		}
	    	} else {
	    		// Moving down onto the last position: park the dragged row just past the end, then
	    		// pull everything from draggedPos up by one. For 1..5 with 2 dragged to 5, row 2
	    		// goes to 6 and then 3,4,5,6 become 2,3,4,5.
	    		if (maxItem==droppedPos) {
	    			statement = database.compileStatement("UPDATE newspapers SET newspaper_order="+(droppedPos+1)+" WHERE newspaper_order="+draggedPos);
	    			if (statement.executeUpdateDelete()>=1) {
	    				statement = database.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>="+draggedPos+" ");
	    				if (statement.executeUpdateDelete()>=1) {
	    					success=true;
	    				}
	    			} 
	    		} else {		    		    		
		    		// Moving down onto a middle position: open a slot after droppedPos, put the
		    		// dragged row there, then close the gap at draggedPos. For 1..5 with 2 dragged
		    		// to 4, 5 becomes 6, row 2 becomes 5, and then everything from 2 up drops by
		    		// one, leaving the dragged row at 4.
		    		statement = database.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order+1 WHERE newspaper_order>"+droppedPos);
		    		if (statement.executeUpdateDelete()>=1) {
		    			statement = database.compileStatement("UPDATE newspapers SET newspaper_order="+(droppedPos+1)+" WHERE newspaper_order="+draggedPos+" ");
		    			if (statement.executeUpdateDelete()>=1) {
		    				statement = database.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>="+draggedPos);
		    				if (statement.executeUpdateDelete()>=1) {
		    					success=true;
		    				}
		    			}
		    		}
	    		}
	    	}
	    	if (success) {
	    		// Cursors opened through the provider's query on this URI are notified to refresh;
	    		// a null Context skips the notification.
	    		if (c!=null) c.getContentResolver().notifyChange(databaseUri,null);
	    	}
	    	return success;
	    }
	    
	    // Pulls every position after the key's position up by one. When the key already holds the
	    // highest position, nothing needs to move. The key's own row keeps its number, so the
	    // caller either deletes it or hides it with the deleted flag.
	    public void compactOrder(String key) {
	        int maxItem = getMaxOrder();
	        String sql = "SELECT newspaper_order FROM newspapers WHERE newspaper_key=?";
	    	long keyOrder = DatabaseUtils.longForQuery(database, sql, new String[] {key});
	    	if (keyOrder<maxItem){
	    		sql = "UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>"+keyOrder+" ";
	    		database.execSQL(sql);
	    	}
	    	return;
	    }
	    
	    // Swaps the key with its neighbour: flag 1 moves it one place up and flag 2 one place
	    // down. The order argument must be the key's current position. Other flags, or a move past
	    // either end, change nothing.
	    public void moveNewspaper(String newspaper,int order,int flag) {
	    	int maxItem = getMaxOrder();
	    	newspaper = escapeKey(newspaper);
	    	String sql;
	    	if (flag==1 && order>1) {
	    		// The neighbour is moved first by matching its position, and the key is then moved
	    		// by matching its key; doing it the other way round would leave both rows at the
	    		// same position and the second update could not tell them apart. For order 3, the
	    		// row at 2 goes to 3 and then the key goes to 2.
	    		sql = "UPDATE newspapers SET newspaper_order="+order+" WHERE newspaper_order="+(order-1)+" ";
	        	database.execSQL(sql);
	    		sql = "UPDATE newspapers SET newspaper_order="+(order-1)+" WHERE newspaper_key=? ";
	        	database.execSQL(sql, new Object[] {newspaper});
	    	} else if (flag==2 && order<maxItem) {
	    		// The mirror of the upward swap: the row at order+1 moves to order, then the key
	    		// moves to order+1.
	    		sql = "UPDATE newspapers SET newspaper_order="+order+" WHERE newspaper_order="+(order+1)+" ";
	        	database.execSQL(sql);
	    		sql = "UPDATE newspapers SET newspaper_order="+(order+1)+" WHERE newspaper_key=? ";
	        	database.execSQL(sql, new Object[] {newspaper});
	    	}
	    }
	    
	    public void removeNewspaper(String newspaper) {
	    	newspaper = escapeKey(newspaper);
	    	// User-added rows are deleted, while seed rows are only flagged so that onUpgrade
	    	// carries the flag forward and keeps them hidden.
	    	if (isUserAdded(newspaper)) {
	    		// compactOrder runs before the delete because it looks up the key's position,
	    		// which needs the row to still exist.
	    		compactOrder(newspaper);
	    		database.delete(TABLE, "newspaper_key=? ", new String[] {newspaper});
	    	} else {
	        	database.execSQL("UPDATE "+TABLE+" SET newspaper_is_deleted=1 WHERE newspaper_key=? ", new Object[] {newspaper});	    		
	        	compactOrder(newspaper);
	    	}
	    	return;
	    }
	    

	    
	    // Expects the key to exist; with no matching row, reading from the empty cursor fails.
	    // Only the value "user" counts as user-added.
	    public boolean isUserAdded(String newspaper) {
	        Cursor c = database.query(TABLE, new String[] {"newspaper_key","newspaper_addedby"}, "newspaper_key=?", new String[] { newspaper }, null, null,null);
	        c.moveToFirst();
	        String key = c.getString(c.getColumnIndex("newspaper_addedby"));
	        if (key.equals("user")) {
	        	c.close();
	        	return true;
	        } else {
	        	c.close();
	        	return false;
	        }
	    }
	    
	    // Counts how often a newspaper is opened; the usage sorts order rows by this value.
	    public final void incrementCounter(String newspaper) {
	    	newspaper = escapeKey(newspaper);
	    	database.execSQL("UPDATE "+TABLE+" SET counter=counter+1 WHERE newspaper_key=? ", new Object[] {newspaper});
	    	return;
	    }
	    
	    public int getTotalCounter() {
	    	String sql = "select sum(counter) from "+TABLE;
	    	long totalCounter = database.compileStatement(sql).simpleQueryForLong();
	    	// A plain cast is used here, so unlike longToInt a total beyond the int range wraps
	    	// instead of throwing.
	    	return (int) totalCounter;
	    }
	    
	    // True when a row with the key exists, whether or not it is flagged as deleted.
	    public boolean hasNewspaper(String newspaper) {
	        Cursor c = database.query(TABLE, new String[] {"newspaper_key","newspaper_name"}, "newspaper_key=?", new String[] { newspaper }, null, null,null);
	        boolean result;
	        if (c.getCount()>0) {
	        	c.close();
	        	result = true;
	        } else {
	        	c.close();
	        	result = false;
	        }
	        return result;
	    }
	    
	    // True only for a key that exists with the deleted flag set; importNewspapers uses this to
	    // choose between updating and undeleting.
	    public boolean hasDeletedNewspaper(String newspaper) {
	        Cursor c = database.query(TABLE, new String[] {"newspaper_key","newspaper_name"}, "newspaper_key=? AND newspaper_is_deleted=?", new String[] { newspaper,"1" }, null, null,null);
	        boolean result;
	        if (c.getCount()>0) {
	        	c.close();
	        	result = true;
	        } else {
	        	c.close();
	        	result = false;
	        }
	        return result;
	    }  
	    
	    // Deleted rows are not excluded here, so a favourite that was later removed still makes
	    // this return true.
	    public boolean hasFavorites() {
	        Cursor c = database.query(TABLE, new String[] {"newspaper_key"}, "newspaper_is_favorite = 1", null,null, null,null);
	        if (c.getCount()>=1) {
	        	c.close();
	        	return true;
	        } else {
	        	c.close();
	        	return false;
	        }
	    }
	    
	    public String escapeKey(String key) {
	    	key = key.replace("'","'");
	    	return key;
	    }
	    
	    // Adds or refreshes newspapers from text entries, sending each change through the provider
	    // so that position shifts and change notifications happen there. It returns the names of
	    // entries that were inserted or undeleted, joined by commas.
	    public final String importNewspapers(Activity activity, ArrayList<String> newspapers) {
	    	/* Each entry is a comma-separated list of field=value pairs. */
	        String message = "";
	        // Collects the names of entries treated as new or undeleted; the trailing separator is
	        // trimmed at the end.
	        String addedNames = "";
	        String sql;
	        ContentValues cv;
	        boolean exists;
	        boolean wasDeleted;
	        // Each entry is handled independently, with exists and wasDeleted reset per entry.
	        for (int i=0;i<newspapers.size();i++) {
	        	cv = new ContentValues();
	        	String data = newspapers.get(i);
	        	// For example, "newspaper_key=abc,newspaper_name=ABC,newspaper_type=news" yields
	        	// three field=value pairs.
	        	StringTokenizer st = new StringTokenizer(data, ",");
	        	String fields = "";
	        	String values = "";
	        	String whereValue = "";
	        	String[] whereArgs = null;
	        	sql = "UPDATE "+TABLE+" SET ";
	        	exists = false;
	        	wasDeleted = false;
	        	while (st.hasMoreTokens()) {
	        		String line = st.nextToken();
	        		// A token without "=" is skipped. Because tokens split on commas, a value
	        		// cannot contain one.
	        		String[] parts = line.split("=",2);
	        		if (parts.length < 2) continue;
	        		String field = parts[0];
	        		String value = parts[1];
	        		// Every pair goes into cv under its field name, so a field name that is not a
	        		// column of the table reaches the provider's update or insert unchanged.
	        		cv.put(field, value);
	        		// exists and wasDeleted are only known once the key pair has been read, so
	        		// pairs that come before it are always filed on the insert side.
	        		if (field.equals("newspaper_key")) { 
	        			exists = hasNewspaper(value);
	        			wasDeleted = hasDeletedNewspaper(value);
	        			whereValue = field+"=?";
	        			whereArgs = new String[] {value};
	        		}
	        		// A single & evaluates both operands, which gives the same result here as &&
	        		// would.
	        		if (!wasDeleted & exists) {
	        			sql += field+"='"+value+"',";
	        		} else {
		        		fields += field+",";
		        		values += "'"+value+"',";
		        		if (field.equals("newspaper_name")) {
		        			addedNames += value + ", ";
		        		}		        			
	        		}
	        	}
	        	// An existing newspaper has been found. Update its fields.
	        	if (!wasDeleted & exists == true) {
	    			// Updating an existing row also clears its deleted flag, and action 3 tells
	    			// the provider's update to apply cv as a plain update.
	    			cv.put("newspaper_is_deleted", 0);
	    			cv.put("action", 3);
	    			activity.getContentResolver().update(databaseUri,cv,whereValue,whereArgs);
	        	// A deleted, existing newspaper has been found. Undelete it and make it the first in the ordered list.
	        	} else if (exists==true & wasDeleted==true) {
	    			// Action 4 makes the provider shift every position down one before writing
	    			// position 1, so the undeleted row lands at the top.
	    			cv.put("newspaper_is_deleted", 0);
	    			cv.put("newspaper_order", 1);
	    			cv.put("action", 4);
	    			activity.getContentResolver().update(databaseUri,cv,whereValue,whereArgs);	        		
	        	//A new newspaper found and will be inserted. 
	        	} else {
	        		// fields and values are only built into a string; the row itself is written
	        		// through the provider with cv below.
	        		fields += "newspaper_addedby,newspaper_is_favorite,newspaper_is_deleted";
	        		values += "'app',1,0";
	        		
	        		sql = "INSERT INTO newspapers ("+fields+") VALUES ("+values+")";
	        		// A new entry is marked as app-supplied and a favourite, starts with a zero
	        		// counter and takes position 1; the provider's insert shifts the other rows
	        		// first.
	        		cv.put("newspaper_addedby", "app");
	        		cv.put("counter", 0);
	        		cv.put("newspaper_is_favorite", 1);
	        		cv.put("newspaper_is_deleted", 0);
	        		cv.put("newspaper_order", 1);
	        		// With no newspaper_key pair in the entry, it takes this insert path.
	        		activity.getContentResolver().insert(databaseUri,cv);
	        	}
	        }
	        addedNames = addedNames.trim();
	        if (addedNames.length()>0) {
	        	// Drops the last character, the comma left after trim; for example "Foo, Bar, "
	        	// becomes "Foo, Bar," and then "Foo, Bar".
	        	message = addedNames.substring(0,addedNames.length()-1);
	        }
	        return message;
	    }
	    
 		static {
	        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        uriMatcher.addURI("com.fenvonex.russianewspapers.NewspaperProvider", "newspapersdata.db", 1);
	        uriMatcher.addURI("com.fenvonex.russianewspapers.NewspaperProvider", "newspapersdata.db", 2);
	        uriMatcher.addURI("com.fenvonex.russianewspapers.NewspaperProvider", "newspapersdata.db", 3);
	    }
	    
		@Override
	    public String getType(Uri uri) {   
	        return null;
	    }
		
		@Override
	    public boolean onCreate() {
	        // Only builds the helper; each entry point below opens the database itself and assigns
	        // the shared field.
	        dbHelper = new DatabaseHelper(getContext());
	        return true;
	    }
		
		@Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) {
          // Projection, selection and sort are passed straight to SQLite against the newspapers
          // table, whatever the URI.
          database = dbHelper.getReadableDatabase();
          Cursor cursor = database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
          // Registers the cursor on the caller's URI, so notifyChange on that URI from the methods
          // below makes the cursor refresh.
          cursor.setNotificationUri(getContext().getContentResolver(),uri);
          return cursor;
        }
		
	    // Pushes every row down one place before inserting, so a row supplied with newspaper_order
	    // 1 becomes the first entry.
	    @Override
	    public Uri insert(Uri uri, ContentValues values) { 
	        database = dbHelper.getWritableDatabase();
	        dbHelper.shiftOrdersAbove(database,0);
	        long newRowId = database.insert(TABLE, null, values);
	        // SQLiteDatabase.insert returns -1 on failure, so any positive id is counted as
	        // success.
	        if (newRowId>0) {
	            getContext().getContentResolver().notifyChange(uri,null);
	            return uri;
	        }
	        // The shift above has already run even when the insert fails.
	        throw new SQLException("Failed to insert row into " + uri);
	    }

	    // The selection argument carries a newspaper key, not a WHERE clause; the real clause is
	    // built here.
	    @Override
	    public int delete(Uri uri, String selection, String[] selectionArgs) {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        // isUserAdded reads the database field.
	        database = db;
	        selection = escapeKey(selection);
	        String whereKey = "newspaper_key=?";
	        // The gap is closed before the row is removed or flagged, because decrementOrdersAbove
	        // looks up the key's position.
	        dbHelper.decrementOrdersAbove(db,selection);
	        if (isUserAdded(selection)) {
	        	db.delete(TABLE, whereKey, new String[] {selection});
	        } else {
	        	String sql = "UPDATE "+TABLE+" SET newspaper_is_deleted=1 WHERE "+whereKey;
	        	db.execSQL(sql, new Object[] {selection});	    		
	        }
	        getContext().getContentResolver().notifyChange(uri,null);
	        // Reports one row whatever actually changed.
	        return 1;
	    }
	    // Uses the "action" entry of values to choose the operation: 1 moves the row up, 2 moves
	    // it down, 3 applies the values as a plain update and 4 moves the row to the top and then
	    // updates it. A values set without an action fails when the missing Integer is unboxed.
	    @Override
	    public int update(Uri uri, ContentValues values, String selection, 
	      String[] selectionArgs) {  
	    	int action = (Integer) values.get("action");
	    	if (action==1) {
	        	int order = (Integer) values.get("newspaper_order");
	        	// For actions 1 and 2, the _id entry carries the newspaper key that moveNewspaper
	        	// matches, and newspaper_order must hold that row's current position.
	        	String key = (String) values.get("_id");
	        	// moveNewspaper works on the database field.
	        	database = dbHelper.getWritableDatabase();
	        	moveNewspaper(key,order,1);
	    	} else if (action==2) {
	        	int order = (Integer) values.get("newspaper_order");
	        	String key = (String) values.get("_id");
	        	database = dbHelper.getWritableDatabase();
	        	moveNewspaper(key,order,2);
	        } else if (action==3) {
	    		// Actions 3 and 4 pass the caller's selection and arguments through, and
	    		// importNewspapers sets those to newspaper_key=? and the key.
	    		database = dbHelper.getReadableDatabase(); 
	    		values.remove("action"); //action field will error out.
	    		database.update(TABLE, values, selection, selectionArgs);
	    	} else if (action==4) {
	    		database = dbHelper.getReadableDatabase(); 
	    		values.remove("action"); //action field will error out.
	    		// Frees position 1 for the row being updated, which importNewspapers sets to
	    		// newspaper_order 1.
	    		dbHelper.shiftOrdersAbove(database,0);
	    		database.update(TABLE, values, selection, selectionArgs);
	    	}
	        // An action not listed above changes nothing but still sends the notification and
	        // returns 1.
	        getContext().getContentResolver().notifyChange(uri,null);
	    	return 1;  
	    }								

}
