feedStation({
	"skipsPerHour": 2,
	"songs": [
		{ "title": "Starting Grid", "artist": "The Pit Crew", "album": "Pole Position", "duration": 184 },
		{ "title": "Redline", "artist": "Nitro Sisters", "album": "Full Throttle", "duration": 201 },
		{ "title": "Last Lap", "artist": "Checkered Flag", "album": "Victory Lane", "duration": 167 }
	]
});
