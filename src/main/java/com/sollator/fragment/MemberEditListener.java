/*
 * Host callbacks: submit the settings edit, select a member by id, or clear the selection.
 */
package com.sollator.fragment;

/**
 * The account settings editor's photo requests to its host.
 */
public interface MemberEditListener {
    void submitSettingsEdit();

    void selectMember(long selectedMemberId);

    void clearSelectedMember();
}
