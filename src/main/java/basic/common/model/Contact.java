/*
 * Merged address-book entry: when a cloud contact is present it supplies every copied field,
 * otherwise the local contact does. Both originals stay reachable through the getters.
 */
package basic.common.model;

/**
 * 通讯录中的一项：云端联系人与本机通讯录联系人合并而成，二者之一可为空
 */
public class Contact extends BaseContact {
    private static final long serialVersionUID = 1L;

    private CloudContact cloudContact;
    private BaseContact localContact;

    public Contact(CloudContact cloudContact, BaseContact localContact) {
        this.cloudContact = cloudContact;
        this.localContact = localContact;
        BaseContact main = cloudContact != null ? cloudContact : localContact;
        if (main != null) {
            setAccountId(main.getAccountId());
            setLogo(main.getLogo());
            setGender(main.getGender());
            setAge(main.getAge());
            setMobile(main.getMobile());
            setBlack(main.isBlack());
            setOften(main.isOften());
            // The display name is copied, so for a cloud contact with a memo name, the memo is
            // what this entry shows and sorts by.
            setName(main.getName());
        }
        // With both sources null, every field keeps its default and the type is 0.
        setContactType(cloudContact != null ? 1 : 0);
    }

    public CloudContact getCloudContact() {
        return cloudContact;
    }

    public BaseContact getLocalContact() {
        return localContact;
    }
}
