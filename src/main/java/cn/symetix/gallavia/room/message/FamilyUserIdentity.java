/*
 * A User that also carries a text identity, a role type and a counter. The constructor sets all
 * three. The counter is then changed one step at a time through numAddOne and numMinusOne, with no
 * lower or upper bound.
 */
package cn.symetix.gallavia.room.message;

public class FamilyUserIdentity extends User {

    private  String identity;

    public void setIdentity(String identity){ this.identity = identity; }

    public FamilyUserIdentity(IdentityType identityType,int num,String iden){
        this.mNUm = num;
        this.identity = iden;
        this.identityType = identityType;
    }

    public String getIdentity(){ return identity; }

    public enum IdentityType {
         normalMemb, // 普通群成员
         adminMemb,  // 管理员
        NULL
    }

    public int getmNUm() {
        return mNUm;
    }

    public void setmNUm(int mNUm) {
        this.mNUm = mNUm;
    }

    public void numAddOne(){mNUm++; }
    public void numMinusOne(){mNUm--; }

    private int mNUm =0;

    /**
     * Stays NULL unless the constructor is given another value, because no setter exists for it.
     */
    private IdentityType identityType = IdentityType.NULL;

    public IdentityType getIdentityType() {
        return identityType;
    }

}
