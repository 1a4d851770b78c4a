/*
 * Defines the SQL schema for a local SQLite store: a database file name, one complete CREATE TABLE
 * statement per content table, string fragments for building such statements piece by piece, and
 * an array that collects the complete statements. Every complete statement uses IF NOT EXISTS, so
 * running it against an existing database leaves that table and its rows untouched. Most tables
 * share one shape: an integer id primary key, a uniqueid that must be present and distinct, text
 * columns that default to an empty string, and a synchronized column last. Classes that implement
 * the interface inherit these constants together with those of its three parent interfaces.
 */
package com.zentetix.framework.core;

public interface IDataBase extends ITable, ISqlStrings, IV2JSONKeys {

    /**
     * Interface fields are implicitly public static final, so constants written with or without
     * those modifiers behave the same.
     */
    final static String DATABASE_NAME = "db.sqlite";

    /**
     * Because uniqueid is NOT NULL UNIQUE, a plain INSERT that repeats an existing uniqueid fails
     * with a constraint error unless the statement carries an SQLite conflict clause. category has
     * no DEFAULT here, so it is NULL rather than an empty string when left out.
     */
    final static String CREATE_NEWS_TABLE = "CREATE TABLE IF NOT EXISTS app_news (id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,title VARCHAR DEFAULT '',subtitle VARCHAR DEFAULT '',date VARCHAR DEFAULT '',category VARCHAR,address VARCHAR DEFAULT '',city VARCHAR DEFAULT '',district VARCHAR DEFAULT '',lat DOUBLE DEFAULT (0.0),lng DOUBLE DEFAULT (0.0),text TEXT DEFAULT '',image VARCHAR DEFAULT '',url VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),location_id VARCHAR DEFAULT '',location_name VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    /**
     * default_location is an INTEGER defaulting to 0, so code reading it gets a number, not an
     * empty string, for rows that never set it.
     */
    public final static String CREATE_LOCATIONS_TABLE = "CREATE TABLE IF NOT EXISTS app_locations(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',address VARCHAR DEFAULT '',city VARCHAR DEFAULT '',lat DOUBLE DEFAULT (0.0),lng DOUBLE DEFAULT (0.0),zip VARCHAR DEFAULT '',email1 VARCHAR DEFAULT '',email2 VARCHAR DEFAULT '',website VARCHAR DEFAULT '',phone1 VARCHAR DEFAULT '',phone2 VARCHAR DEFAULT '',phone3 VARCHAR DEFAULT '',image VARCHAR DEFAULT '',text TEXT DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),default_location INTEGER DEFAULT (0),category VARCHAR DEFAULT '', VARCHAR DEFAULT '',category_id VARCHAR DEFAULT '',parent_name VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    /**
     * ordering is INTEGER here, so ORDER BY sorts numerically (9 before 10). In app_services and
     * the gallery tables it is VARCHAR, which gives text affinity, so '10' sorts before '9' there.
     */
    public final static String CREATE_STAFF_TABLE = "CREATE TABLE IF NOT EXISTS app_staff(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,category VARCHAR DEFAULT '',name VARCHAR DEFAULT '',role VARCHAR DEFAULT '',email VARCHAR DEFAULT '',website VARCHAR DEFAULT '',phone VARCHAR DEFAULT '',lat DOUBLE DEFAULT (0.0),lng DOUBLE DEFAULT (0.0),text TEXT DEFAULT '',image VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),location_id VARCHAR DEFAULT '',location_name VARCHAR DEFAULT '',ordering INTEGER DEFAULT (0),synchronized VARCHAR DEFAULT '')";
    /**
     * weekday is numeric, while date, hour and hour_stop are stored as text. image has no DEFAULT
     * and is NULL when omitted.
     */
    public final static String CREATE_ACTIVITIES_PLANNING_TABLE = "CREATE TABLE IF NOT EXISTS app_planner(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',weekday INTEGER DEFAULT (0),date VARCHAR DEFAULT '',hour VARCHAR DEFAULT '',hour_stop VARCHAR DEFAULT '',image VARCHAR,text TEXT DEFAULT '',area VARCHAR DEFAULT '',phone VARCHAR DEFAULT '',sms VARCHAR DEFAULT '',email VARCHAR DEFAULT '',itemid VARCHAR DEFAULT '',location_id VARCHAR DEFAULT '',color VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),booking_active VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    /**
     * No FOREIGN KEY constraints are declared anywhere in this schema, so gallery_id and
     * location_id are plain text and the writing code alone keeps them consistent.
     */
    public final static String CREATE_COURSES = "CREATE TABLE IF NOT EXISTS app_courses(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',image VARCHAR,text TEXT DEFAULT '',phone VARCHAR DEFAULT '',sms VARCHAR DEFAULT '',email VARCHAR DEFAULT '',location_name VARCHAR DEFAULT '',location_id VARCHAR DEFAULT '',color VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),gallery_id VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    /**
     * Has no uniqueid column and no UNIQUE constraint, so the same course_uniqueid and staffid
     * pair can be stored more than once.
     */
    public final static String CREATE_RELATED_STAFFS_TABLE = "CREATE TABLE IF NOT EXISTS app_relatedstaffs(id INTEGER PRIMARY KEY NOT NULL,course_uniqueid VARCHAR DEFAULT '',staffid VARCHAR DEFAULT '',name VARCHAR DEFAULT '')";
    /**
     * uniqueid here is neither NOT NULL nor UNIQUE, so many rows may share one value, and rows
     * that omit it hold an empty string.
     */
    public final static String CREATE_RELATED_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS app_relatedimages(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR DEFAULT '',content VARCHAR DEFAULT '',gid VARCHAR DEFAULT '',image VARCHAR DEFAULT '')";
    /**
     * date, date_stop, hour, hour_stop and price are all text columns, so any comparison between
     * them is textual, not numeric.
     */
    public final static String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS app_events(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,title VARCHAR DEFAULT '',subtitle VARCHAR DEFAULT '',subtitle_extra VARCHAR DEFAULT '',date VARCHAR DEFAULT '',date_stop VARCHAR DEFAULT '',hour VARCHAR DEFAULT '',hour_stop VARCHAR DEFAULT '',price VARCHAR DEFAULT '',category VARCHAR DEFAULT '',address VARCHAR DEFAULT '',city VARCHAR DEFAULT '',district VARCHAR DEFAULT '',lat DOUBLE DEFAULT (0.0),lng DOUBLE DEFAULT (0.0),text TEXT DEFAULT '',image VARCHAR DEFAULT '',url VARCHAR DEFAULT '',email VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),location_id VARCHAR DEFAULT '',location_name VARCHAR DEFAULT '',duration VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    public final static String CREATE_SERVICES_TABLE = "CREATE TABLE IF NOT EXISTS app_services(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,category VARCHAR DEFAULT '',title VARCHAR DEFAULT '',lat DOUBLE DEFAULT (0.0),lng DOUBLE DEFAULT (0.0),city VARCHAR DEFAULT '',district VARCHAR DEFAULT '',image VARCHAR DEFAULT '',text TEXT DEFAULT '',location_id VARCHAR DEFAULT '',location_name VARCHAR DEFAULT '',link_name_1 VARCHAR DEFAULT '',link_name_2 VARCHAR DEFAULT '',link_url_1 VARCHAR DEFAULT '',link_url_2 VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),ordering VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    /**
     * Unlike most content tables, the two gallery tables have no lastupdate column, and
     * imagescount or videoscount is stored as text.
     */
    public final static String CREATE_PHOTO_GALLERIES_TABLE = "CREATE TABLE IF NOT EXISTS app_galleries(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',cover VARCHAR DEFAULT '',imagescount VARCHAR DEFAULT '',ordering VARCHAR DEFAULT '',date VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    public final static String CREATE_VIDEO_GALLERIES_TABLE = "CREATE TABLE IF NOT EXISTS app_video_galleries(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',cover VARCHAR DEFAULT '',videoscount VARCHAR DEFAULT '',ordering VARCHAR DEFAULT '',date VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    public final static String CREATE_GALLERY_VIDEOS_TABLE = "CREATE TABLE IF NOT EXISTS app_videos(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',image VARCHAR DEFAULT '',text TEXT DEFAULT '',videourl VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),insertdate VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";
    /**
     * image_width and image_height default to 0, so a row inserted without dimensions reads back
     * as 0 by 0.
     */
    public final static String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS app_products(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,pay_url VARCHAR DEFAULT '',category VARCHAR DEFAULT '',title VARCHAR DEFAULT '',subtitle VARCHAR DEFAULT '',date VARCHAR DEFAULT '',address VARCHAR DEFAULT '',location_id VARCHAR DEFAULT '',location_name VARCHAR DEFAULT '',city VARCHAR DEFAULT '',district VARCHAR DEFAULT '',lat DOUBLE DEFAULT (0.0),lng DOUBLE DEFAULT (0.0),image VARCHAR DEFAULT '',image_width INTEGER DEFAULT (0),image_height INTEGER DEFAULT (0),text TEXT DEFAULT '',url VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),price VARCHAR DEFAULT '',category_id VARCHAR DEFAULT '',parent_name VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";

    /**
     * childrens is numeric with a default of 0. parent_id defaults to an empty string and has no
     * constraint tying it to another row.
     */
    final static String CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS app_categories(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,name VARCHAR DEFAULT '',icon VARCHAR DEFAULT '',color VARCHAR DEFAULT '',component VARCHAR DEFAULT '',childrens INTEGER DEFAULT (0),parent_id VARCHAR DEFAULT '',break_category_tree VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";

    /**
     * uniqueid alone is UNIQUE, so a uniqueid can appear at most once whatever its type. Inserting
     * it again with a different type fails just as a duplicate would.
     */
    public final static String CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS app_favorites(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,type VARCHAR DEFAULT '')";

    public final static String CREATE_BIOGRAPHY_TABLE = "CREATE TABLE IF NOT EXISTS app_biography(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,text VARCHAR DEFAULT '',image VARCHAR DEFAULT '',url VARCHAR DEFAULT '',lastupdate INTEGER DEFAULT (0),email INTEGER DEFAULT (0),phone1 VARCHAR DEFAULT '',phone2 VARCHAR DEFAULT '',insertdate VARCHAR DEFAULT '',synchronized VARCHAR DEFAULT '')";


    /**
     * The fragments keep their trailing spaces so they can be joined directly, e.g. CREATE_TABLE +
     * IF_NOT_EXIST + "t" + ROW_ID + UNIQUE_ID + "title" + DVARCHAR_END gives "CREATE TABLE IF NOT
     * EXISTS t(id INTEGER PRIMARY KEY NOT NULL,uniqueid VARCHAR NOT NULL UNIQUE,title VARCHAR
     * DEFAULT '')".
     */
    public final static String CREATE_TABLE = "CREATE TABLE ";
    public final static String IF_NOT_EXIST = "IF NOT EXISTS ";
    /**
     * IF EXISTS makes dropping a table that is absent a no-op rather than an error.
     */
    public final static String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Starts with the opening parenthesis, so it must follow the table name directly.
     */
    public final static String ROW_ID = "(id INTEGER PRIMARY KEY NOT NULL,";
    public final static String UNIQUE_ID = "uniqueid VARCHAR NOT NULL UNIQUE,";

    /**
     * Fragments without _END finish with a comma for the next column, while _END fragments close
     * the parenthesis, so the last column must use an _END form. DTEXT, DOUBLE and DDOUBLE have no
     * _END form, so a statement ending on one of those types needs its own closing ")".
     */
    public final static String VARCHAR = " VARCHAR,";
    public final static String DVARCHAR = " VARCHAR DEFAULT '',";
    public final static String VARCHAR_END = " VARCHAR)";
    public final static String DVARCHAR_END = " VARCHAR DEFAULT '')";
    public final static String INTEGER = " INTEGER,";
    public final static String INTEGER_END = " INTEGER)";
    public final static String DTEXT = " TEXT DEFAULT '',";
    public final static String DINTEGER = " INTEGER DEFAULT (0),";
    public final static String DINTEGER_END = " INTEGER DEFAULT (0))";
    public final static String DOUBLE = " DOUBLE,";
    public final static String DDOUBLE = " DOUBLE DEFAULT (0.0),";


    /**
     * Holds the 16 complete statements above, without the CREATE_TABLE fragment. Since no table
     * references another through a constraint, running them in any order gives the same result.
     */
    public static final String[] CREATE_TABLES_QUERIES = new String[]{

            CREATE_NEWS_TABLE,
            CREATE_LOCATIONS_TABLE,
            CREATE_STAFF_TABLE,
            CREATE_ACTIVITIES_PLANNING_TABLE,
            CREATE_COURSES,
            CREATE_RELATED_STAFFS_TABLE,
            CREATE_RELATED_IMAGES_TABLE,
            CREATE_EVENTS_TABLE,
            CREATE_SERVICES_TABLE,
            CREATE_PHOTO_GALLERIES_TABLE,
            CREATE_VIDEO_GALLERIES_TABLE,
            CREATE_GALLERY_VIDEOS_TABLE,
            CREATE_PRODUCTS_TABLE,
            CREATE_CATEGORY_TABLE,
            CREATE_FAVORITE_TABLE,
            CREATE_BIOGRAPHY_TABLE
    };


}
