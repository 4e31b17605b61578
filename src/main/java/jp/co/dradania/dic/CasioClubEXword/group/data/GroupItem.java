package jp.co.dradania.dic.CasioClubEXword.group.data;

import java.io.Serializable;
import java.util.Date;

/**
 * グループ一覧アイテム
 *
 */
public class GroupItem implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /** グループIDを設定 */
	private String number = "";
	
	/** グループアイテム名を設定 */
    private String name = "";

    /** グループニックネームを設定 */
	private String nickname = "";
	
	/** 改訂権限を設定 */
    private Boolean permissionLimit = true;

    /** 作業日時を設定 */
    private Date readDate;
    
	/** グループ詳細情報を設定 */
	private String groupText = "";

	/** 利用許可フラグを設定 */
	private Boolean isEnabled = false;
	
	/** 作成者コード */
	private String createCode = "";

	/** アクセスキー */
	private String accessKey = "";

	/** btnJoinフラグ */
	private Boolean joinFlg = false;

	/** is_new */
	private Boolean isNew = true;

	/**
	 * readDate starts at creation time, so GroupItemDao.insert and update, which call
	 * getReadDate().getTime(), get a value unless setReadDate(null) was called.
	 */
	public GroupItem() {
        super();
        readDate = new Date();
	}

	/**
	 * グループIDを設定
	 * @param id
	 *		グループID
	 */
	public void setNumber(final String id) {
	  number = id;
	}

	/**
	 * グループIDを取得する。
	 * @return
	 *		グループID
	 */
	public String getNumber() {
        return number;
    }

	/**
	 * グループアイテム名を設定
	 * @param value
	 *		グループアイテム名
	 */
	public void setName(final String value) {
       name = value;
    }

	/**
	 * グループアイテム名を取得する。
	 * @return
	 *		グループアイテム名
	 */
	public String getName() {
        return name;
    }

    /**
     * グループアイテムニックネームを設定
     * @param value グループアイテムのニックネーム
     */
    public void setNickname(final String value) {
        nickname = value;
    }

    /**
     * グループアイテムニックネームを取得する。
     * @return グループアイテムのニックネーム
     */
    public String getNickname() {
        return nickname;
    }

	/**
	 * グループアイテムのパーミッション制限を設定
	 * @param value
	 *		グループアイテムのパーミッション制限
	 */
	public void setPermissionLimit(final Boolean value) {
       // Stored as 1 or 0 by GroupItemDao; a null value would throw when unboxed there.
       permissionLimit = value;
    }

	/**
	 * グループアイテムのパーミッション制限を取得する。
	 * @return
	 *		グループアイテムのパーミッション制限
	 */
	public Boolean getPermissionLimit() {
        return permissionLimit;
    }

    /**
     * グループテキストを設定する。
     * @param text グループのテキスト
     */
    public void setGroupText(final String text) {
        groupText = text;
    }

    /**
     * グループテキストを取得する。
     * @return グループのテキスト
     */
    public String getGroupText() {
    	return groupText;
    }

	/**
	 * 利用許可フラグを設定
	 * @param value
	 *		利用許可フラグ
	 */
	public void setIsEnabled(final Boolean value) {
       // Not stored in group_info. GroupItemDao.updateAndOptimize keeps a group only when this is
       // true, and it defaults to false, so it must be set on every item passed there. Null would
       // throw on unboxing.
       isEnabled = value;
    }

	/**
	 * 利用許可フラグを取得する。
	 * @return
	 *		利用許可フラグ
	 */
	public Boolean getIsEnabled() {
       return isEnabled;
    }
	
	/**
	 * アクセスキーを設定
	 * @param value
	 *		アクセスキー
	 */
	public void setAccessKey(final String value) {
		accessKey = value;
	}

	/**
	 * アクセスキーを取得する。
	 * @return
	 *		アクセスキー
	 */
	public String getAccessKey() {
		return accessKey;
	}

	/**
	 * btnJoinフラグを設定
	 * @param value
	 *		btnJoinフラグ
	 */
	public void setJoinFlg(final Boolean value) {
		// Not written to group_info by GroupItemDao, like nickname and groupText.
		joinFlg = value;
	}

	/**
	 * btnJoinフラグを取得する。
	 * @return
	 *		btnJoinフラグ
	 */
	public Boolean getJoinFlg() {
		return joinFlg;
	}

	/**
	 * 作業日時を設定する。
	 * @param readDate
	 *		作業日時
	 */
	public void setReadDate(final Date readDate) {
      // Must be non-null before insert or update, which store it as epoch milliseconds.
      this.readDate = readDate;
	}

	/**
	 * 作業日時を取得する。
	 * @return
	 *		作業日時
	 */
	public Date getReadDate() {
      return readDate;
	}
	
	/**
	 * 作成者コードを設定
	 * @param value
	 *		作成者コード
	 */
	public void setCreateCode(final String value) {
		createCode = value;
	}

	/**
	 * 作成者コードを取得する。
	 * @return
	 *		作成者コード
	 */
	public String getCreateCode() {
		return createCode;
	}

	/**
	 * 新着表示フラグを設定
	 * @param value
	 *		新着表示フラグ
	 */
	public void setIsNew(final Boolean value) {
	   isNew = value;
	}

	/**
	 * 新着表示フラグを取得する。
	 * @return
	 *		新着表示フラグ
	 */
	public Boolean getIsNew() {
	   return isNew;
	}
}
