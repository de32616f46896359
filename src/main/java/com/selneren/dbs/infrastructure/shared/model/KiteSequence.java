/*
 * JPA entity mapping one row of KITE_SEQUENCE: a string key in KEY_NAME, which is the primary key,
 * paired with a long counter in SEQ_VALUE.
 */
package com.selneren.dbs.infrastructure.shared.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "KITE_SEQUENCE")
public class KiteSequence {
	@Id
	@Column(name = "KEY_NAME")
	private String keyName;
	@Column(name = "SEQ_VALUE")
	private long seqValue;
	public String getKeyName() {
		return keyName;
	}
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	public long getSeqValue() {
		return seqValue;
	}
	public void setSeqValue(long seqValue) {
		this.seqValue = seqValue;
	}
}
