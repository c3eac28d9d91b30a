/*
 * Pins the type code that AAHelper.objectCheck returns for each JSON shape the app reads from
 * TMDB, Rotten Tomatoes and Trakt.
 */
package com.talsalor.main;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class AAHelperTest {

    /**
     * JSONObject's lenient parser accepts the unquoted names and single-quoted strings used in the
     * cases below.
     */
    private static int type(String json) throws Exception {
        return AAHelper.objectCheck(new JSONObject(json));
    }

    @Test
    public void eachServiceShapeGetsItsType() throws Exception {
        // TMDB movie: list item, and details with images/account_states (also what the history keeps)
        assertEquals(1, type("{id:550,title:'Fight Club',release_date:'1999-10-15',poster_path:'/p.jpg',backdrop_path:'/b.jpg'}"));
        // A details object carrying images and account_states must map to the same code as the
        // plain list item, so extra keys must not move a shape to another code.
        assertEquals(1, type("{id:550,title:'Fight Club',imdb_id:'tt0137523',images:{posters:[],backdrops:[]},account_states:{rated:false}}"));
        // TMDB TV: airing today, and details copied to movie keys by WrapperMovie
        assertEquals(8, type("{id:1399,name:'GoT',original_name:'GoT',first_air_date:'2011-04-17',poster_path:null}"));
        // A TV object keeps code 8 even with title, release_date and imdb_id copied in, all keys
        // that a movie also has.
        assertEquals(8, type("{id:1399,name:'GoT',title:'GoT',first_air_date:'2011-04-17',release_date:'2011-04-17',imdb_id:'tt0944947',external_ids:{imdb_id:'tt0944947'}}"));
        // person: search result and details
        assertEquals(2, type("{id:287,name:'Brad Pitt',profile_path:'/x.jpg',known_for:[]}"));
        assertEquals(2, type("{id:287,name:'Brad Pitt',biography:'',profile_path:null,images:{profiles:[]},combined_credits:{}}"));
        // TMDB list, keyword, company, collection
        assertEquals(3, type("{id:'509ec17b19c2950a0600050d',name:'Best',description:'',item_count:5,list_type:'movie',poster_path:null}"));
        // These three shapes share id and name; only the extra keys (none, logo_path, or
        // poster_path with backdrop_path) separate them as 20, 21 and 22.
        assertEquals(20, type("{id:825,name:'support group'}"));
        assertEquals(21, type("{id:1,name:'Pixar',logo_path:null}"));
        assertEquals(22, type("{id:10,name:'Star Wars Collection',poster_path:'/p.jpg',backdrop_path:null}"));
        // Rotten Tomatoes movie
        assertEquals(4, type("{id:'770672122',title:'Toy Story 3',year:2010,release_dates:{theater:'2010-06-18'},posters:{detailed:'http://x/p.jpg'},alternate_ids:{imdb:'0435761'}}"));
        // Trakt show and movie (list items and summaries)
        assertEquals(6, type("{title:'GoT',year:2011,first_aired:1302998400,imdb_id:'tt0944947',tvdb_id:'121361',images:{poster:'http://t/p.jpg',fanart:'http://t/f.jpg'}}"));
        // Both Trakt movie shapes, the list item and the summary with ratings, must give 7.
        assertEquals(7, type("{title:'Fight Club',year:1999,imdb_id:'tt0137523',tmdb_id:550,images:{poster:'http://t/p.jpg',fanart:'http://t/f.jpg'}}"));
        assertEquals(7, type("{title:'Fight Club',year:1999,imdb_id:'tt0137523',tvdb_id:'',rating_advanced:8,ratings:{percentage:90}}"));
        // Trakt list
        assertEquals(9, type("{name:'Watch',slug:'watch',description:'',privacy:'public'}"));
    }
}
