/*
 * Fills a title and a list of Club objects from a JSON object, reading "name" and each entry of
 * "familylist". Repeated parse calls append to clubs rather than replacing them.
 */
package com.garretra.kshare.bean;

import com.garretra.kshare.requestobjs.Club;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubHotListBean implements Serializable{
    public String title;
    public ArrayList<Club> clubs = new ArrayList<Club>();

    public void parse(JSONObject object){
        if(object != null){
            title = object.optString("name");
            JSONArray array = object.optJSONArray("familylist");
            if(array != null){
                for(int i=0; i<array.length();i++){
                    JSONObject c = array.optJSONObject(i);
                    Club club = new Club();
                    club.parseClub(c);
                    clubs.add(club);
                }
            }
        }
    }
}
