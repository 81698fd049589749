/*
 * Collects one chat message of evidence from a player who is filing a report, then hands the
 * result back to the confirmation menu. startEvidenceCollection stores the report draft in
 * pendingEvidence and schedules a 60 second timeout in timeoutTasks, both keyed by the player's
 * UUID. isCollecting lets a chat handler decide whether to route the player's next message to
 * collect. Each exit (collect, cancelEvidence or the timeout) removes the draft and the task
 * together and reopens ConfirmMenu, with new evidence only when collect receives a real message.
 */
package me.ug88.playerreports.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ug88.playerreports.PlayerReportsPlugin;
import me.ug88.playerreports.gui.ConfirmMenu;
import me.ug88.playerreports.objects.ReportCategory;
import me.ug88.playerreports.utils.MessageUtil;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class EvidenceManager {

    private final PlayerReportsPlugin plugin;
    /**
     * Report drafts waiting for evidence, at most one per player; starting again for the same
     * player replaces the earlier draft.
     */
    private final Map<UUID, PendingReport> pendingEvidence = new HashMap<>();
    /**
     * The pending timeout task per player, kept so that any earlier exit can cancel it before it
     * fires.
     */
    private final Map<UUID, BukkitTask> timeoutTasks = new HashMap<>();

    public EvidenceManager(PlayerReportsPlugin plugin) {
        this.plugin = plugin;
    }

    public void startEvidenceCollection(Player player, String target, ReportCategory category, String reason, String reportedMessage, String evidence) {
        UUID uuid = player.getUniqueId();
        
        // Cancel existing timeout
        if (timeoutTasks.containsKey(uuid)) {
            // Removing and cancelling together stops a stale timer from reopening the menu over
            // the new session started below.
            timeoutTasks.remove(uuid).cancel();
        }

        // The prior evidence is kept so that a timeout or a cancel can restore exactly what the
        // menu showed before.
        pendingEvidence.put(uuid, new PendingReport(target, category, reason, reportedMessage, evidence));

        player.sendMessage(" ");
        player.sendMessage(MessageUtil.color("&e&lREPORT EVIDENCE"));
        player.sendMessage(MessageUtil.color("&7Please paste your evidence (link or text) in chat."));
        player.sendMessage(MessageUtil.color("&7You have &e60 seconds &7to provide evidence."));
        
        TextComponent cancel = new TextComponent(MessageUtil.color("&c&l[CLICK TO CANCEL]"));
        cancel.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(MessageUtil.color("&7Click to return to confirmation")).create()));
        // Clicking runs the internal command as the player, which is meant to reach
        // cancelEvidence.
        cancel.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reportsadmin internal evidencecancel"));
        player.spigot().sendMessage(cancel);
        player.sendMessage(" ");

        // The delay is in server ticks: 20 ticks per second times 60 gives 1200 ticks, matching
        // the 60 seconds promised above. The containsKey check makes the task do nothing if
        // collect or cancelEvidence already took the draft.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pendingEvidence.containsKey(uuid)) {
                PendingReport pending = pendingEvidence.remove(uuid);
                timeoutTasks.remove(uuid);
                player.sendMessage(MessageUtil.color("&cEvidence collection timed out. Returning to confirmation..."));
                new ConfirmMenu(plugin, player, target, category, reason, reportedMessage, pending.existingEvidence).open();
            }
        }, 20 * 60); // 60 seconds
        
        timeoutTasks.put(uuid, task);
    }

    public boolean isCollecting(Player player) {
        return pendingEvidence.containsKey(player.getUniqueId());
    }

    public void collect(Player player, String evidence) {
        UUID uuid = player.getUniqueId();
        // The draft is removed first, so a second chat message cannot be collected for the same
        // draft.
        PendingReport pending = pendingEvidence.remove(uuid);
        
        if (timeoutTasks.containsKey(uuid)) {
            timeoutTasks.remove(uuid).cancel();
        }

        // Without a draft there is nothing to return to, though any timer has already been cleared
        // above.
        if (pending == null) return;

        // Either spelling, in any letter case, counts as a request to abort rather than as
        // evidence.
        if (evidence.equalsIgnoreCase("cancel") || evidence.equalsIgnoreCase("cancle")) {
            // Put the report back so cancelEvidence can reopen the confirmation menu
            pendingEvidence.put(uuid, pending);
            cancelEvidence(player);
            return;
        }

        // The chat text is used verbatim as the evidence and replaces whatever evidence the draft
        // held before.
        player.sendMessage(MessageUtil.color("&aEvidence added! Returning to confirmation..."));
        // Re-open confirmation menu with the new evidence
        new ConfirmMenu(plugin, player, pending.target, pending.category, pending.reason, pending.reportedMessage, evidence).open();
    }

    public void cancelEvidence(Player player) {
        UUID uuid = player.getUniqueId();
        // When no collection is running, the removal returns null, nothing is cancelled and no
        // message or menu appears, so repeated clicks on the cancel link do nothing.
        PendingReport pending = pendingEvidence.remove(uuid);
        if (timeoutTasks.containsKey(uuid)) {
            timeoutTasks.remove(uuid).cancel();
        }
        if (pending != null) {
            player.sendMessage(MessageUtil.color("&cEvidence collection cancelled."));
            new ConfirmMenu(plugin, player, pending.target, pending.category, pending.reason, pending.reportedMessage, pending.existingEvidence).open();
        }
    }

    /**
     * Fixed snapshot of the report fields needed to rebuild the confirmation menu after evidence
     * entry ends.
     */
    private static class PendingReport {
        final String target;
        final ReportCategory category;
        final String reason;
        final String reportedMessage;
        final String existingEvidence;

        PendingReport(String target, ReportCategory category, String reason, String reportedMessage, String existingEvidence) {
            this.target = target;
            this.category = category;
            this.reason = reason;
            this.reportedMessage = reportedMessage;
            this.existingEvidence = existingEvidence;
        }
    }
}
