/*
 * Stand-in answers of the family part (see StandInData.Part): joining a family and its owner's
 * changes. An application joins at once where the family takes members without review (noaudit
 * 1), else it waits among the family's applications ("applies") until the owner accepts it
 * (family_add_member) or refuses it (family_del_apply); the owner removes a member
 * (family_del_member) and dissolves the family (family_del_family). The member and application
 * lists (family_list_member, family_apply_list) and the relation read them back.
 */
package standin.server;

import static standin.server.StandInData.error;
import static standin.server.StandInData.map;
import static standin.server.StandInData.ok;
import static standin.server.StandInData.p;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FamilyAnswers implements StandInData.Part {

    @Override
    public Map<String, Object> answer(StandInData data, String key, String me, Map<String, String> params, Map<String, byte[]> files) {
        if (!List.of("family_add_apply", "family_add_member", "family_del_apply", "family_del_member", "family_del_family").contains(key))
            return null;
        Map<String, Object> f = data.families.get(p(params, "fid", "familyid", "id"));
        if (me == null || f == null)
            return error(404, "no such family");
        @SuppressWarnings("unchecked") List<String> members = (List<String>) f.get("members");
        @SuppressWarnings("unchecked") List<String> applies = (List<String>) f.computeIfAbsent("applies", k -> new ArrayList<String>());
        if (key.equals("family_add_apply")) {
            if (!members.contains(me) && !applies.contains(me))
                ("1".equals(f.get("noaudit")) ? members : applies).add(me);
            return ok(f);
        }
        if (!me.equals(f.get("uid")))
            return error(403, "only the family's owner does this");
        String uid = p(params, "uid");
        switch (key) {
            case "family_add_member": // an application accepted
                if (!applies.remove(uid))
                    return error(404, "no such application");
                members.add(uid);
                return ok(f);
            case "family_del_apply": // an application refused
                if (!applies.remove(uid))
                    return error(404, "no such application");
                return ok(f);
            case "family_del_member": // a member put out (not the owner)
                if (me.equals(uid) || !members.remove(uid))
                    return error(404, "no such member");
                return ok(f);
            default: // family_del_family: the family is gone, and its room is no family's
                data.families.remove(f.get("fid"));
                for (Map<String, Object> r : data.rooms.values())
                    if (f.get("fid").equals(r.get("fid")))
                        r.remove("fid");
                return ok(map());
        }
    }
}
