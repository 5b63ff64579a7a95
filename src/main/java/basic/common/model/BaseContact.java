/*
 * Plain contact data shared by the cloud and local contact types. String setters turn null into an
 * empty string, and setName rebuilds the AbsModel sort index each time, so the ordering always
 * follows the name.
 */
package basic.common.model;

/**
 * 联系人基类：账号id、名字、头像、性别、年龄
 */
public class BaseContact extends AbsModel {
    private static final long serialVersionUID = 1L;

    // 账号id(id 与 accountId 是同一个值)
    private long accountId;
    private String name = "";
    private String logo = "";
    // 0未知 1男 2女
    private int gender;
    private int age;
    private String mobile = "";
    private boolean often;
    private boolean black;
    // >0 云端联系人，0 本机通讯录联系人
    private int contactType;

    public BaseContact() {
    }

    @Override
    public long getId() {
        return accountId;
    }

    public void setId(long id) {
        this.accountId = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
        // Must run after the assignment because initSortIndexByName reads getName(), which
        // subclasses may override.
        initSortIndexByName();
    }

    @Override
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo == null ? "" : logo;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Gives AbsModel's getPersonGender the stored 0/1/2 value.
     */
    @Override
    public int getPersonGender() {
        return getGender();
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
    }

    public boolean isOften() {
        return often;
    }

    public void setOften(boolean often) {
        this.often = often;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }
}
